/*
 * Immutable login view state with loading and loaded flags plus a nullable error.
 */
package app.state

import app.store.ViewState

data class LoginState(
    val isLoading: Boolean,
    val isLoaded: Boolean,
    val error: Throwable?
) : ViewState {}
