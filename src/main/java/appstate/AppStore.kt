package appstate

/** The one store and its state: [app.store.AppStore], [app.store.AppState]. */
typealias AppStore = app.store.AppStore

typealias AppState = app.store.AppState
