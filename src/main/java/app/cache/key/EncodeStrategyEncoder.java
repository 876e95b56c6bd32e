package app.cache.key;

public interface EncodeStrategyEncoder<T> extends ResourceEncoder<K1.c_2<T>> {
  /**
   * The strategy may differ per Options passed in.
   */
  EncodeStrategy getEncodeStrategy(Options options);
}
