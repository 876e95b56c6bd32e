/*
 * Holds option values keyed by Option and acts as a Glide Key, so equal option sets give equal
 * cache keys. Reads fall back to the option's default when no value is set. Digest updates
 * delegate to each option's updater in map order.
 */
package app.cache.key;

import com.bumptech.glide.load.Key;
import java.security.MessageDigest;

public final class Options implements Key {
  private final androidx.collection.ArrayMap<Option<?>, Object> values = new com.bumptech.glide.util.CachedHashCodeArrayMap<>();

  @Override
  public boolean equals(Object o) {
    if (o instanceof Options) {
      Options other = (Options)o;
      return this.values.equals(other.values);
    } else {
      return false;
    }
  }

  @Override
  public int hashCode() {
    return this.values.hashCode();
  }

  public <T> Options set(Option<T> option, T value) {
    this.values.put(option, value);
    return this;
  }

  @Override
  public void updateDiskCacheKey(MessageDigest messageDigest) {
    for (int i = 0; i < this.values.size(); i++) {
      Option<?> key = this.values.keyAt(i);
      Object value = this.values.valueAt(i);
      updateInternal(key, value, messageDigest);
    }

  }

  @Override
  public String toString() {
    return "Options{values=" + this.values + '}';
  }

  /**
   * containsKey is checked rather than testing for a null result, so an option explicitly set to
   * null returns null instead of its default.
   */
  public <T> T get(Option<T> option) {
    return this.values.containsKey(option)
            ? (T) this.values.get(option)
            : option.getValue();
  }

  private static <T> void updateInternal(Option<T> option, Object value, MessageDigest messageDigest) {
    option.update((T)value, messageDigest);
  }

  public void putAll(Options other) {
    // Entries from other replace existing entries with equal keys.
    this.values.putAll((androidx.collection.SimpleArrayMap<Option<?>, Object>) other.values);
  }

  public Options remove(Option<?> option) {
    this.values.remove(option);
    return this;
  }
}
