package app.bike2

/** The registration's bike type, as the bike found by its code loaded it. */
internal val app.store.AppState.bikeRegistration: app.state.SingleBikeState get() = singleBikeState()
