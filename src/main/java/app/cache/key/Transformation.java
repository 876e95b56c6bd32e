package app.cache.key;

import android.content.Context;

/**
 * Extending Key lets each transformation contribute to cache keys.
 */
public interface Transformation<T> extends Key {
  K1.c_2<T> transform(Context context, K1.c_2<T> resource, int outWidth, int outHeight);
}
