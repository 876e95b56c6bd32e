package app.state

import app.store.ViewState
import com.privalio.ctkit.sdk.data.User

/** The signed-in user, once loaded. */
data class UserState(
    val isLoading: Boolean,
    val isLoaded: Boolean,
    val user: User?,
    val error: Throwable?
) : ViewState {
    fun user(): User? = user
    fun account(): User? = user
    fun currentUser(): User? = user
    fun current(): User? = user
    fun state(): Boolean = isLoaded
    fun error(): Throwable? = error

    @JvmName("userValue")
    fun getUser(): User? = user
}

/** The last session or service error, until ErrorAction2 clears it. */
data class ErrorState(val error: Throwable?) : ViewState
