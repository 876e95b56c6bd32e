package redux

/** The store's action type (org.rekotlin.Action). */
typealias Action = org.rekotlin.Action

/** The one store, [app.store.AppStore]. */
val store: app.store.AppStore
    get() = app.store.AppStore.instance
