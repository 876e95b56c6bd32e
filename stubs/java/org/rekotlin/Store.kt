/*
 * Stand-in for ReKotlin's Store (not served): holds the state, runs each dispatched action
 * through the middleware chain into the reducer, then tells the subscribers.
 */
package org.rekotlin

open class Store<State>(
    private val reducer: Reducer<State>,
    state: State?,
    middleware: List<Middleware<State>> = emptyList()
) {
    private class Entry<State>(val subscriber: StoreSubscriber<*>, val subscription: Subscription<State>)

    private var current: State? = state
    private val subscriptions = mutableListOf<Entry<State>>()
    private var isDispatching = false

    /** The current state. */
    @get:JvmName("currentStateValue")
    val state: State
        get() = current ?: throw IllegalStateException("The store has no state yet")

    fun state(): State = state

    fun getState(): State = state

    fun currentState(): State = state

    /** Dispatches through the whole middleware chain. */
    val dispatchFunction: DispatchFunction =
        middleware.reversed().fold({ action: Action -> reduce(action) }) { next, mw ->
            mw({ action -> dispatch(action) }, { current })(next)
        }

    init {
        if (state == null) reduce(ReKotlinInit())
    }

    open fun dispatch(action: Action) {
        dispatchFunction(action)
    }

    private fun reduce(action: Action) {
        check(!isDispatching) { "An action was dispatched while the reducer was running" }
        val old = current
        val hadOld = old != null
        isDispatching = true
        val new = try {
            reducer(action, old)
        } finally {
            isDispatching = false
        }
        current = new
        ArrayList(subscriptions).forEach { it.subscription.newValues(hadOld, old, new) }
    }

    /** Subscribes [subscriber] to the state, or to what [transform] selects of it. */
    fun <S> subscribe(subscriber: StoreSubscriber<S>, transform: ((Subscription<State>) -> Subscription<S>)? = null) {
        unsubscribe(subscriber)
        val root = Subscription<State>()
        @Suppress("UNCHECKED_CAST")
        val tail = transform?.invoke(root) ?: (root as Subscription<S>)
        tail.observe { _, _, new -> subscriber.newState(new) }
        subscriptions.add(Entry(subscriber, root))
        current?.let { root.newValues(false, null, it) }
    }

    fun unsubscribe(subscriber: StoreSubscriber<*>) {
        subscriptions.removeAll { it.subscriber === subscriber }
    }
}
