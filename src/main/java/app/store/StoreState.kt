package app.store

/** A subscription's view of the state (select / skipRepeats / distinct ...): org.rekotlin.Subscription. */
typealias StoreState<T> = org.rekotlin.Subscription<T>
