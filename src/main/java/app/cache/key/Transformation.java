/*
 * Transforms a resource to an output size and, being a Glide Key, can contribute to cache keys.
 */
package app.cache.key;

import android.content.Context;
import com.bumptech.glide.load.Key;

public interface Transformation<T> extends Key {
  com.bumptech.glide.load.engine.Resource<T> transform(Context context, com.bumptech.glide.load.engine.Resource<T> resource, int outWidth, int outHeight);
}
