/*
 * Bounded pool guarded by one lock. Released items are added at the front and acquired from the
 * back, so the oldest item is handed out first. When the pool is full, a release evicts the oldest
 * item and reports it to the listener outside the lock.
 */
package app.pool;

import java.util.ArrayDeque;

public class ObjectPool<T> {

    private final Object lock = new Object();

    private final ArrayDeque<T> items;

    private final int maxSize;

    final EvictListener<T> evictListener;

    public ObjectPool(int maxSize, EvictListener<T> evictListener) {
        this.maxSize =  maxSize;
        items = new ArrayDeque<>(maxSize);
        this.evictListener = evictListener;
    }

    public T acquire() {
        synchronized (lock) {
            // removeLast throws NoSuchElementException when the pool is empty.
            return items.removeLast();
        }
    }

    public void release(T t) {
        T evicted = null;
        synchronized (lock) {
            if (items.size() >= maxSize) {
                evicted = acquire();
            }
            items.addFirst(t);
        }
        if (evictListener != null && evicted != null) {
            evictListener.onEvicted(evicted);
        }
    }

    public boolean isEmpty() {
        synchronized (lock) {
            return items.isEmpty();
        }
    }
}
