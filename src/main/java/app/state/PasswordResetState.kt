package app.state

import app.store.ViewState

/**
 * Holds only load flags and a nullable error, with no result data.
 */
data class PasswordResetState(
    val loading: Boolean,
    val loaded: Boolean,
    val error: Throwable?
) :
    ViewState {}
