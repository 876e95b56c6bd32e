package app.viewmodel3

import org.rekotlin.StoreSubscriber
import org.rekotlin.Subscription
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.action.ErrorAction2
import app.action.LoginAction
import app.error.LoginError
import app.login.ErrorType
import app.state.LoginState
import app.store.AppState
import app.store.AppStore
import com.privalio.ctkit.sdk.data.User
import com.privalio.ctkit.sdk.errorhandling.CTErrorProtocol
import com.privalio.ctkit.sdk.errorhandling.ErrorMapper
import com.privalio.ctkit.sdk.service.AuthService
import io.reactivex.ObservableSource

/**
 * Exposes login results as LiveData and receives login state pushed from AppStore through newState().
 */
class LoginViewModel: ViewModel(), StoreSubscriber<LoginState> {

    private val _error = MutableLiveData<LoginError>()
    val error: LiveData<LoginError>
        get() = _error

    private val _loggedIn = MutableLiveData<Boolean>()
    val loggedIn: LiveData<Boolean>
        get() = _loggedIn

    private val authEvent = MutableLiveData<app.model.AuthEvent>()

    private val disposables = io.reactivex.disposables.CompositeDisposable()

    /** The steps of signing in, for the sign-up page's log. */
    fun authEvent(): LiveData<app.model.AuthEvent> = authEvent

    /** True once the user is signed in. */
    fun signedIn(): LiveData<Boolean> = loggedIn

    init {
        subscribeToStore()
    }


    /**
     * Selects loginState from the app state and passes an equality check of the old and new login
     * state.
     */
    private fun selectLoginState(appState: Subscription<AppState>) = appState.select { state ->
        state.loginState
    }.skipRepeats { oldState, newState -> oldState == newState }


    private fun signInWith(username: String, password: String, user: User): ObservableSource<User> {
        return AuthService().loginWithCredentials(username, password)
    }


    private fun onLoginSuccess(user: User) {
        _loggedIn.value = true
    }

    private fun onLoginError(e: Throwable) {
        handleError(e)
    }



    fun subscribeToStore() {
        // Matched by the unsubscribe in onCleared, so the store stops calling newState() on this
        // ViewModel.
        AppStore.instance.subscribe(this, this@LoginViewModel::selectLoginState)
    }

    /**
     * Unsubscribes before super.onCleared, so the store is detached first.
     */
    override fun onCleared() {
        AppStore.instance.unsubscribe(this)
        disposables.clear()
        super.onCleared()
    }

    /**
     * Auth-type errors return early without dispatching ErrorAction2; every other path dispatches
     * it after setting _error.
     */
    fun handleError(throwable: Throwable) {
        authEvent.value = app.model.AuthEvent.Failed
        val mappedError = ErrorMapper.map(throwable)
        if (mappedError is CTErrorProtocol) {
            if (mappedError.type == ErrorType.AUTH) {
                _error.value = LoginError.IncorrectUsernamePassword
                // Authentication failures are not reported to the store
                return
            } else {
                val protocolError = ErrorMapper.map(throwable) as CTErrorProtocol
                // Any code not listed falls back to CommunicationFail.
                when (protocolError.code) {
                    "ctkit.error.no-internet" -> _error.value = LoginError.NoInternet
                    "api.error.406.username-already-taken" -> _error.value = LoginError.UsernameTaken
                    else -> _error.value = LoginError.CommunicationFail
                }
            }
        } else {
            // Errors the mapper does not turn into CTErrorProtocol are shown as a wrong username
            // or password.
            _error.value = LoginError.IncorrectUsernamePassword
        }
        AppStore.instance.dispatch(ErrorAction2())
    }


    /**
     * The login result comes back through newState() as store state, not as a return value.
     */
    fun login(userEmail: String, password: String) {
        authEvent.value = app.model.AuthEvent.SignInStarted
        AppStore.instance.dispatch(LoginAction(userEmail, password))
    }

    /**
     * An error takes precedence: when state.error is set, isLoaded is not checked.
     */
    override fun newState(state: LoginState) {
        val error = state.error
        if (error != null) {
            handleError(error)
        } else if (state.isLoaded) {
            authEvent.value = app.model.AuthEvent.SignedIn
            _loggedIn.value = true
        }
    }

    fun register(user: User, password: String) {
        // Nothing happens unless the user has both a name and a username
        val fullName = user.name ?: return
        val email = user.username ?: return
        // Sign up, then sign in with the same credentials
        AuthService().signUp(fullName, email, password, "1").flatMap {
            signInWith(email, password, it)
        }.subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::onLoginSuccess, this::onLoginError)
                ?.let { disposables.add(it) }
    }

}
