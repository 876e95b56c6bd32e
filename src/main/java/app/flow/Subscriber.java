package app.flow;

/**
 * Callbacks for a subscription, each value, an error and completion.
 */
public interface Subscriber<T> {
    void onSubscribe(Subscription s);
    void onNext(T t);
    void onError(Throwable t);
    void onComplete();
}
