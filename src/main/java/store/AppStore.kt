package store

/** The one store and its state: [app.store.AppStore], [app.store.AppState]. */
typealias AppStore = app.store.AppStore

typealias AppState = app.store.AppState

/** The store, as the effects reach it. */
val mainStore: app.store.AppStore
    get() = app.store.AppStore.instance

/** The store's long-lived requests. */
val disposables: io.reactivex.disposables.CompositeDisposable
    get() = app.store.AppStore.disposables

/** The one account store: [account.AccountStore]. */
typealias AccountStore = account.AccountStore
