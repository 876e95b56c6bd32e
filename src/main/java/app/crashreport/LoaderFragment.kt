package app.crashreport

import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import api.ApiProvider
import app.auth.ui.OldAuthOverviewFragment
import app.auth.ui.TermsFragment
import app.analytics.Analytics
import app.navigation.NavigationHelper
import app.navigation.NavigationHelper.showBikeRegistration
import app.store.AppStore
import app.store.StoreSubscriber
import app.update.NewVersionFragment
import base.BaseFragment
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.UpdateAvailability
import com.privalio.R
import navigation.StartupScreen
import preferences.PreferencesProvider
import startup.StartupPresenter

/**
 * The first screen of MainActivity. It asks Play whether a newer version exists (the new-version
 * screen, unless dismissed), then lets the start-up logic (startup.StartupPresenter) check the
 * session, the user, the terms and the bikes, and opens the screen it names. While it shows, a
 * failing request is reported by CrashReportReceiver.
 */
class LoaderFragment : BaseFragment<Any>(), StoreSubscriber<Boolean> {

    private val presenter: StartupPresenter by viewModels()
    private val crashReceiver = CrashReportReceiver()
    private val handler = Handler(Looper.getMainLooper())
    private var started = false
    private var left = false
    private var riderKnown = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.loader, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        crashReceiver.setHost(requireActivity())
        LocalBroadcastManager.getInstance(requireContext())
            .registerReceiver(crashReceiver, IntentFilter("com.privalio.LOG_ERROR_REQUEST_MESSAGE"))
        presenter.navigationEvents?.observe(viewLifecycleOwner) { route(it) }
        started = false
        left = false
        // A user found by the session (browser sign-in, saved session) routes as a stored one once his bikes are loaded.
        AppStore.getStore().subscribe(this) { it.select { s -> s.userState.user != null && s.bikeState.isLoaded }.skipRepeats() }
        // After the account's deletion the app starts on the screen that says so.
        if (arguments?.getBoolean(ACCOUNT_DELETED) == true) {
            left = true
            NavigationHelper.showAccountDeleted(parentFragmentManager)
        } else if (newVersionDismissed) start() else checkForUpdate()
    }

    override fun onDestroyView() {
        handler.removeCallbacksAndMessages(null)
        AppStore.getStore().unsubscribe(this)
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(crashReceiver)
        crashReceiver.setHost(null)
        super.onDestroyView()
    }

    /** Play's answer decides; without one (no Play Store) the start goes on after a while. */
    private fun checkForUpdate() {
        handler.postDelayed({ start() }, UPDATE_TIMEOUT)
        AppUpdateManagerFactory.create(requireContext()).appUpdateInfo
            .addOnSuccessListener { info ->
                if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && isAdded && !started) {
                    Analytics.track("update_available")
                    started = true
                    handler.removeCallbacksAndMessages(null)
                    show(NewVersionFragment.newInstance(arguments), "com.privalio.component.update.NewVersionFragment")
                } else start()
            }
            .addOnFailureListener { start() }
    }

    private fun start() {
        if (started || !isAdded) return
        started = true
        handler.removeCallbacksAndMessages(null)
        // With a refresh token the session is renewed first; without one the user is asked for.
        val signedIn = ApiProvider.sessionOrNull()?.let { ApiProvider.getTokenStore().getCredentials().refreshToken } != null
        presenter.checkUserStatus(signedIn)
    }

    override fun onStateChanged(state: Boolean) {
        if (state && started && !left) presenter.checkUserStatus(false)
    }

    private fun route(screen: StartupScreen) {
        val activity = activity ?: return
        if (!isAdded) return
        val preferences = PreferencesProvider.getPreferences(activity)
        // Any screen but the sign-in names a known rider, on either path. CheckToken is not awaited: named
        // with another screen before this observer is active (a rider already in the store), it is passed over.
        if (screen != StartupScreen.Authentication && !riderKnown) {
            riderKnown = true
            preferences.edit().putBoolean("user_found", true).apply()
            preferences.getString("fcmtoken", null)?.let { presenter.registerFcmToken(it) }
        }
        when (screen) {
            StartupScreen.CheckToken, StartupScreen.UserFound -> {}
            // The loader leaves once: a screen named later in the same pass (the start-up logic
            // names the dashboard again on each change) is not opened over the first.
            else -> if (!left) {
                left = true
                when (screen) {
                    StartupScreen.Authentication ->
                        show(OldAuthOverviewFragment.newInstance(), "com.privalio.component.login.LoginMainFragment")
                    StartupScreen.SendToPrivacyStatement ->
                        show(TermsFragment.newInstance(), "com.privalio.component.privacy.PrivacyStatementFragment")
                    StartupScreen.DalteMex -> activity.showBikeRegistration(true)
                    else -> NavigationHelper.moveForward(activity, arguments?.getString("SHORTCUT"), arguments?.getString("move_to_action"))
                }
            }
        }
    }

    private fun show(fragment: Fragment, tag: String) {
        parentFragmentManager.beginTransaction().replace(R.id.container, fragment, tag).addToBackStack(tag).commit()
    }

    companion object {
        private const val UPDATE_TIMEOUT = 3000L
        private var newVersionDismissed = false

        /** The extra of MainActivity's start after the account's deletion. */
        const val ACCOUNT_DELETED = "account_deleted"

        /** Set when the user put off the update: the next start skips the update check. */
        fun setNewVersionDismissed(dismissed: Boolean) {
            newVersionDismissed = dismissed
        }

        /** The loader, with the extras that MainActivity was started with. */
        fun create(extras: Bundle?): LoaderFragment = LoaderFragment().apply { arguments = extras }
    }
}
