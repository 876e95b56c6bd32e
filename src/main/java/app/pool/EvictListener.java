package app.pool;

/** Told of each item that an ObjectPool drops. */
public interface EvictListener<T> {
    void onEvicted(T item);
}
