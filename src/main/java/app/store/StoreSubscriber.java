package app.store;

public interface StoreSubscriber<StoreSubscriberStateType> {
    /**
     * Receives each new state from the store.
     */
    void onStateChanged(StoreSubscriberStateType state);
}
