/*
 * Decides the first screen after launch by emitting StartupScreen values on navigationEvents. It
 * subscribes to the whole app state at construction and routes on each changed state.
 * checkUserStatus either uses a user already in the store or fetches one from the server, and that
 * result re-enters routing through UpdateUserAction. The flags canForward, accountCreatedSent and
 * tokenChecked make some events fire at most once per presenter. Failed auth calls navigate only
 * for HTTP 401.
 */
package startup

import app.action.BikesResetAction
import app.action.ErrorAction2
import app.action.UpdateUserAction
import app.state.AppState
import app.state.AppStore
import org.rekotlin.Subscription
import app.store.StoreSubscriber
import app.subscription.SubscriptionChecker
import app.auth.ui.TermsFragment
import base.BaseViewModel
import com.privalio.ctkit.sdk.data.Device
import com.privalio.ctkit.sdk.data.User
import com.privalio.ctkit.sdk.service.AuthService
import com.privalio.ctkit.sdk.service.NotificationService
import context.AnalyticsEvent
import context.Analytics
import io.reactivex.android.schedulers.AndroidSchedulers
import retrofit2.HttpException
import java.util.Calendar
import java.util.Date
import androidx.lifecycle.MutableLiveData
import logging.Logger
import navigation.StartupScreen

class StartupPresenter : BaseViewModel(), StoreSubscriber<AppState> {

    /**
     * Cleared after the first Forward sent for a connectivity-only subscription, so that branch
     * forwards once.
     */
    private var canForward = true

    private var accountCreatedSent = false

    private var tokenChecked = false

    val navigationEvents: MutableLiveData<StartupScreen>? = MutableLiveData()

    init {
        observeAppState()
    }

    private fun observeAppState() {
        AppStore.getStore()
            .subscribe(this) {
                appState: Subscription<AppState> -> mapAppState(appState)
            }
    }

    private fun mapAppState(appState: Subscription<AppState>): Subscription<AppState> {
        return appState
            .select { it }
            .skipRepeats { oldState, newState -> oldState == newState }
    }

    override fun onStateChanged(state: AppState) {
        Logger.debug(state.toString())
        when {
            state.userState.isLoaded -> {
                val user = state.userState.user
                // Track ACCOUNT CREATED if required. Trick is to compare the CreationDate with now minus 10 seconds
                user?.creationDate?.let { trackAccountCreated(it) }
                user?.let {
                    // CheckToken is emitted once, on the first state that has a loaded user.
                    if (!tokenChecked) {
                        navigationEvents?.value = StartupScreen.CheckToken
                        tokenChecked = true
                    }
                    // A user with no privacy statement acceptance date is sent to the privacy
                    // statement unless the terms screen is already shown. Returning skips the
                    // routing below for this state.
                    if (it.privacyStatementAcceptedOn == null && !TermsFragment.isShown()) {
                        navigationEvents?.value = StartupScreen.SendToPrivacyStatement
                        return
                    }
                }
            }
        }

        when {
            // Any store error is handed on as ErrorAction2 instead of routing; routing needs both
            // the user and the bikes loaded.
            state.errorState.error != null -> AppStore.getStore().dispatch(ErrorAction2())
            state.userState.isLoaded && state.bikeState.isLoaded ->
                when {
                    // No bikes leads to DalteMex. A user with both subscriptions is forwarded on
                    // every qualifying state, a user with only connectivity just once, and without
                    // a connectivity subscription nothing is emitted.
                    state.bikeState.bikes.isEmpty() ->
                        navigationEvents?.value = StartupScreen.DalteMex
                    SubscriptionChecker.hasConnectivitySubscription() && SubscriptionChecker.hasInsuranceSubscription() ->
                        navigationEvents?.value = StartupScreen.Forward
                    SubscriptionChecker.hasConnectivitySubscription() && !state.bikeState.bikes.isEmpty() && canForward -> {
                        navigationEvents?.value = StartupScreen.Forward
                        canForward = false
                    }
                }
        }
    }

    private fun trackAccountCreated(date: Date) {
        kotlin.run {
            // The calendar is lenient, so a negative second rolls back into the previous minute:
            // at 12:00:05 the second becomes -5, giving 11:59:55. A creation date later than that
            // counts as a new account and is tracked once.
            val tenSecondsAgo = Calendar.getInstance()
            tenSecondsAgo.time = Date()
            tenSecondsAgo.set(Calendar.SECOND, tenSecondsAgo.get(Calendar.SECOND) - 10)

            if (!accountCreatedSent && date > tenSecondsAgo.time) {
                // Track ACCOUNT CREATED
                Analytics.track(
                    AnalyticsEvent.ACCOUNT_CREATED
                )
                accountCreatedSent = true
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        AppStore.getStore().unsubscribe(this)
    }


    /**
     * checkWithServer chooses between refreshing the session, which then loads the user, and
     * fetching the current user directly; both paths end in publishUser.
     */
    fun checkUserStatus(checkWithServer: Boolean) {
        val user = AppStore.getStore().state.userState.user
        if (user != null) {
            AppStore.getStore().dispatch(UpdateUserAction(user))
            if (AppStore.getStore().state.bikeState.selectedBike == null) {
                AppStore.getStore().dispatch(BikesResetAction())
            }
            // Forward when any bike is known; DalteMex only after loading finished with none;
            // otherwise onStateChanged routes later.
            if (AppStore.getStore().state.bikeState.bikes.isNotEmpty()) {
                navigationEvents?.value = StartupScreen.Forward
            } else if (!AppStore.getStore().state.bikeState.isLoading && AppStore.getStore().state.bikeState.isLoaded) {
                navigationEvents?.value = StartupScreen.DalteMex
            }
        } else {
            if (checkWithServer) {
                disposables.add(AuthService().refreshSession().observeOn(AndroidSchedulers.mainThread()).subscribe(
                    { retryUserLoad() },
                    { e -> onSessionError(e) }))
            } else {
                disposables.add(AuthService().getCurrentUser().observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ user -> onUserFound(user) }, { e -> onUserLoadError(e) }))
            }
        }
    }

    /**
     * Only a 401 response navigates, to Authentication. Other failures, including non-HTTP errors,
     * cause no screen change.
     */
    private fun handleHttpError(e: Throwable) {
        if (e is HttpException) {
            when (e.code()) {
                401 -> {
                    navigationEvents?.value = StartupScreen.Authentication
                }
            }
        }
    }

    /**
     * UserFound is emitted, BikesResetAction dispatched and the redirect tracked before the user
     * is dispatched. With no user passed, the user is fetched first, and a failed fetch goes to
     * handleHttpError.
     */
    private fun publishUser(user: User? = null) {
        navigationEvents?.value = StartupScreen.UserFound
        AppStore.getStore().dispatch(BikesResetAction())
        Analytics.track(AnalyticsEvent.REDIRECTED_TO_LOGIN)
        if (user != null) {
            AppStore.getStore().dispatch(UpdateUserAction(user))
        } else {
            disposables.add(
                AuthService().getCurrentUser().observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ user -> AppStore.getStore().dispatch(UpdateUserAction(user)) },
                        { e -> onUserLoadError(e) })
            )
        }
    }

    private fun retryUserLoad() {
        publishUser()
    }

    private fun onSessionError(e: Throwable) {
        handleHttpError(e)
    }

    private fun onUserFound(user: User) {
        publishUser(user)
    }

    private fun onUserLoadError(e: Throwable) {
        handleHttpError(e)
    }

    /**
     * On success the registered device is only logged, and errors are only logged as well.
     */
    fun registerFcmToken(fcmToken: String) {
        disposables.add(NotificationService()
            .registerDevice(fcmToken)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ device -> onTokenRegistered(device) },
                { e -> onTokenRegisterError(e) })
        )
    }

    private fun onTokenRegistered(device: Device) {
        Logger.debug("token registered successfully")
    }

    private fun onTokenRegisterError(e: Throwable) {
        Logger.error(e)
    }
}
