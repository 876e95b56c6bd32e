/*
 * Drives login, social registration and the current user's profile through AuthService. Credential
 * login, SimpleLoadedAction and social registration all end, on success, in LoadingStoppedAction.
 * This epic answers that by logging an analytics event and dispatching FetchCurrentUserAction and
 * BikesResetAction. The fetch loads the user and dispatches UpdateUserAction, as does a successful
 * update started by UserLoaded. Each request runs on the IO scheduler and answers on the main
 * thread. Its disposable joins the shared disposables collection.
 */
package app.bike3

import app.action.AuthTokenAction
import app.action.BikesResetAction
import app.action.FetchCurrentUserAction
import app.action.LoadingErrorAction
import app.action.LoadingStoppedAction
import app.action.LoginAction
import app.action.LoginFailedAction
import app.action.RegistrationFailedAction
import app.action.ServiceErrorAction
import app.action.SessionErrorAction
import app.action.SimpleLoadedAction
import app.action.UpdateUserAction
import app.action.UserLoaded
import app.analytics.Analytics
import app.analytics.AnalyticsEvent
import app.auth.SocialLoginType
import app.core.AppState
import app.core.disposables
import app.store.Action
import com.privalio.ctkit.sdk.data.User
import com.privalio.ctkit.sdk.service.AuthService

val userEpic = { dispatch: (Action) -> Unit, _: () -> AppState? ->
  { next: (Action) -> Unit ->
    { action: Action ->
      when (action) {
        is AuthTokenAction -> {
          registerUser(action.token, action.tokenType, dispatch)
        }
        is LoginAction -> {
          login(action.email, action.password, dispatch)
        }
        // After a successful login or registration, chain further actions
        is LoadingStoppedAction -> {
          Analytics.logEvent(AnalyticsEvent.LOGGED_IN)

          // The fetch is dispatched before the bike reset and is handled by the
          // FetchCurrentUserAction branch below.
          dispatch(FetchCurrentUserAction())

          dispatch(BikesResetAction())
        }
        is LoadingErrorAction -> {
          // Both error actions are handled only by calling fail on the action itself; no further
          // action is dispatched here.
          action.fail()
        }
        is ServiceErrorAction -> {
          action.fail()
        }
        is SimpleLoadedAction -> {
          // Uses the username and password carried by the action for an ordinary credential login.
          login(action.username, action.password, dispatch)
        }
        is FetchCurrentUserAction -> {
          fetchCurrentUser(dispatch)
        }
        is UserLoaded -> {
          updateUser(action.user, dispatch)
        }

        else -> {
          // Ignore
        }
      }

      next(action)
    }
  }
}

private fun updateUser(
  user: User,
  dispatch: (Action) -> Unit
) {
  fun userUpdated(user: User?) {
    dispatch(UpdateUserAction(user))
  }

  // Failures of updating and of loading the user both become SessionErrorAction, so the error
  // action alone doesn't tell which one failed.
  fun updateError(t: Throwable) {
    dispatch(SessionErrorAction(t))
  }

  val disposable = AuthService()
    .updateUser(user)
    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
    .subscribe(
      ::userUpdated
      , ::updateError
    )
  disposables.add(disposable)
}

private fun fetchCurrentUser(
  dispatch: (Action) -> Unit
) {

  fun userLoaded(user: User?) {
    dispatch(UpdateUserAction(user))
  }

  fun loadError(t: Throwable) {
    dispatch(SessionErrorAction(t))
  }

  val disposable = AuthService()
    .loadCurrentUser()
    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
    .subscribe(
      ::userLoaded
      , ::loadError
    )
  disposables.add(disposable)
}

/**
 * With a null socialType no follow-up action is dispatched, not even RegistrationFailedAction, so
 * nothing reports that registration was skipped.
 */
private fun registerUser(
  token: String,
  socialType: SocialLoginType?,
  dispatch: (Action) -> Unit
) {

  // The user emitted by the service is ignored; the profile arrives afterwards through the fetch
  // started by LoadingStoppedAction.
  fun registerSucceeded(user: User?) {
    dispatch(LoadingStoppedAction())
  }

  fun registrationError(t: Throwable) {
    dispatch(RegistrationFailedAction(t))
  }

  // Without a social login type nothing is sent
  if (socialType != null) {
    val disposable = AuthService()
      .loginWithSocialToken(token, socialType)
      .subscribeOn(io.reactivex.schedulers.Schedulers.io())
      .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
      .subscribe(
        ::registerSucceeded
        , ::registrationError
      )
    disposables.add(disposable)
  }
}

private fun login(
  u: String,
  p: String,
  dispatch: (Action) -> Unit
) {

  fun dispatchLoaded(user: User?) {
    dispatch(LoadingStoppedAction())
  }

  // Login failures are reported as LoginFailedAction, distinct from RegistrationFailedAction for
  // social sign-in.
  fun handleLoadError(t: Throwable) {
    dispatch(LoginFailedAction(t))
  }

  val disposable = AuthService()
    .loginWithCredentials(u, p)
    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
    .subscribe(
      ::dispatchLoaded
      , ::handleLoadError
    )
  disposables.add(disposable)

}
