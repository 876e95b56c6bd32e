package app.store;

public interface StoreSubscriber<StoreSubscriberStateType> extends org.rekotlin.StoreSubscriber<StoreSubscriberStateType> {
    /**
     * Receives each new state from the store.
     */
    void onStateChanged(StoreSubscriberStateType state);

    /**
     * The store hands each state to newState; this kind of subscriber takes it in onStateChanged.
     */
    @Override
    default void newState(StoreSubscriberStateType state) {
        onStateChanged(state);
    }
}
