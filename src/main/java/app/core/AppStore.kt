package app.core

/** The one store and its state: [app.store.AppStore], [app.store.AppState]. */
typealias AppStore = app.store.AppStore

typealias AppState = app.store.AppState

/** The store's long-lived requests. */
val disposables: io.reactivex.disposables.CompositeDisposable
    get() = app.store.AppStore.disposables
