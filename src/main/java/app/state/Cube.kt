package app.state

/** The one store under the name SubscriptionChecker and SubscriptionNavigator use. */
typealias Cube = app.store.AppStore
