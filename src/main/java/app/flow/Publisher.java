package app.flow;

/**
 * Source that accepts subscribers for values of type T or its supertypes.
 */
public interface Publisher<T> {
    void subscribe(Subscriber<? super T> subscriber);
}
