package app.account

/** The one account store: [account.AccountStore]. */
typealias AccountStore = account.AccountStore
