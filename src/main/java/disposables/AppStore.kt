package disposables

/** The one store, [app.store.AppStore] (its getInstance().add/clear hold a screen's streams). */
typealias AppStore = app.store.AppStore
