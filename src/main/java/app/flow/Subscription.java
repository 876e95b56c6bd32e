package app.flow;

/**
 * Lets a subscriber request a number of further items or cancel.
 */
public interface Subscription {
    void request(long n);
    void cancel();
}
