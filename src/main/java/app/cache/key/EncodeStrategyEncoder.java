/*
 * Resource encoder that also reports which Glide encode strategy it uses for given options.
 */
package app.cache.key;

import com.bumptech.glide.load.EncodeStrategy;

public interface EncodeStrategyEncoder<T> extends ResourceEncoder<com.bumptech.glide.load.engine.Resource<T>> {
  EncodeStrategy getEncodeStrategy(Options options);
}
