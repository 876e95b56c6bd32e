/*
 * Contract for checking and then decoding a source into a Glide resource of a requested size.
 */
package app.cache.key;

import java.io.IOException;

public interface Decoder<T, Z> {
  boolean handles(T source, Options options) throws IOException;
  com.bumptech.glide.load.engine.Resource<Z> decode(T source, int width, int height, Options options) throws IOException;
}
