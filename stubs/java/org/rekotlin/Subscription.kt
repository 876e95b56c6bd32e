/*
 * Stand-in for ReKotlin's Subscription (not served): a chain of select/skipRepeats steps between
 * the store's state and one subscriber.
 */
package org.rekotlin

class Subscription<State> {

    private var observer: ((Boolean, State?, State) -> Unit)? = null

    /** Passes the old value (if there was one) and the new value down the chain. */
    fun newValues(hasOld: Boolean, oldState: State?, newState: State) {
        observer?.invoke(hasOld, oldState, newState)
    }

    internal fun observe(block: (Boolean, State?, State) -> Unit) {
        observer = block
    }

    /** Hands on the part of the state that [selector] picks. */
    fun <Selected> select(selector: (State) -> Selected): Subscription<Selected> {
        val next = Subscription<Selected>()
        observe { hasOld, old, new ->
            @Suppress("UNCHECKED_CAST")
            next.newValues(hasOld, if (hasOld) selector(old as State) else null, selector(new))
        }
        return next
    }

    /** Drops a value for which [isRepeat] (old, new) is true; the first value always passes. */
    fun skipRepeats(isRepeat: (State, State) -> Boolean): Subscription<State> {
        val next = Subscription<State>()
        observe { hasOld, old, new ->
            @Suppress("UNCHECKED_CAST")
            if (!hasOld || !isRepeat(old as State, new)) next.newValues(hasOld, old, new)
        }
        return next
    }

    /** Drops a value equal to the one before it. */
    fun skipRepeats(): Subscription<State> = skipRepeats { old, new -> old == new }

    fun distinct(isRepeat: (State, State) -> Boolean) = skipRepeats(isRepeat)

    fun distinctUntilChanged(isRepeat: (State, State) -> Boolean) = skipRepeats(isRepeat)
}
