/*
 * A keyed option whose identity is its non-empty key alone. It carries a default value and an
 * updater that writes the key and a value into a disk cache digest. The key bytes are encoded
 * once, lazily, with Glide's key charset. Options that add nothing to the digest share one no-op
 * updater.
 */
package app.cache.key;

import com.bumptech.glide.load.Key;
import java.security.MessageDigest;

public final class Option<T> {
  private final String key;
  private final T value;
  private final Option.Updater<T> updater;
  /**
   * Volatile so a lazily computed array is visible to other threads; two threads may both compute
   * it, which gives equal contents.
   */
  private volatile byte[] keyBytes;

  public static <T> Option<T> of(String key, T value, Option.Updater<T> updater) {
    return new Option(key, value, updater);
  }

  private Option(String key, T value, Option.Updater<T> updater) {
    this.key = com.bumptech.glide.util.Preconditions.checkNotEmpty(key);
    this.value = value;
    this.updater = com.bumptech.glide.util.Preconditions.checkNotNull(updater);
  }

  private byte[] getKeyBytes() {
    if (this.keyBytes == null) {
      this.keyBytes = this.key.getBytes(Key.CHARSET);
    }

    return this.keyBytes;
  }

  public static <T> Option<T> keyOnly(String key) {
    return new Option(key, null, emptyUpdater());
  }

  public static <T> Option<T> withValue(String key, T value) {
    return new Option(key, value, emptyUpdater());
  }

  public T getValue() {
    return this.value;
  }

  /**
   * Equality and hash ignore value and updater, so two options with the same key occupy the same
   * slot in Options.
   */
  public boolean equals(Object o) {
    if (o instanceof Option) {
      Option<?> other = (Option)o;
      return this.key.equals(other.key);
    } else {
      return false;
    }
  }

  public int hashCode() {
    return this.key.hashCode();
  }

  public void update(T value, MessageDigest messageDigest) {
    this.updater.updateBytes(this.getKeyBytes(), value, messageDigest);
  }

  public String toString() {
    return "Option{key='" + this.key + '\'' + '}';
  }

  private static <T> Option.Updater<T> emptyUpdater() {
    return (Option.Updater<T>) EMPTY_UPDATER;
  }

  private static final Option.Updater<Object> EMPTY_UPDATER = new Option.Updater<Object>() {
    public void updateBytes(byte[] keyBytes, Object value, MessageDigest messageDigest) {
    }
  };

  public interface Updater<T> {
    void updateBytes(byte[] keyBytes, T value, MessageDigest messageDigest);
  }
}
