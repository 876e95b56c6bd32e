package app.crashreport

import android.content.Intent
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
class LoaderFragment : BaseFragment<Any>() {

    private val presenter: StartupPresenter by viewModels()
    private val crashReceiver = CrashReportReceiver()
    private val handler = Handler(Looper.getMainLooper())
    private var started = false
    private var left = false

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
        if (newVersionDismissed) start() else checkForUpdate()
    }

    override fun onDestroyView() {
        handler.removeCallbacksAndMessages(null)
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(crashReceiver)
        crashReceiver.setHost(null)
        super.onDestroyView()
    }

    /** Play's answer decides; without one (no Play Store) the start goes on after a while. */
    private fun checkForUpdate() {
        handler.postDelayed({ start() }, UPDATE_TIMEOUT)
        AppUpdateManagerFactory.create(requireContext()).appUpdateInfo
            .addOnSuccessListener { info ->
                // The new-version screen (app.update.NewVersionFragment) joins here once
                // NavigationHelper, which it restarts the app with, is in the build.
                if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) Analytics.track("update_available")
                start()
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

    private fun route(screen: StartupScreen) {
        val activity = activity ?: return
        if (!isAdded) return
        val preferences = PreferencesProvider.getPreferences(activity)
        when (screen) {
            StartupScreen.CheckToken ->
                preferences.getString("fcmtoken", null)?.let { presenter.registerFcmToken(it) }
            StartupScreen.UserFound -> preferences.edit().putBoolean("user_found", true).apply()
            // The loader leaves once: a screen named later in the same pass (the start-up logic
            // names the dashboard again on each change) is not opened over the first.
            else -> if (!left) {
                left = true
                when (screen) {
                    StartupScreen.Authentication ->
                        show(OldAuthOverviewFragment.newInstance(), "com.privalio.component.login.LoginMainFragment")
                    StartupScreen.SendToPrivacyStatement ->
                        show(TermsFragment.newInstance(), "com.privalio.component.privacy.PrivacyStatementFragment")
                    StartupScreen.DalteMex -> show(cylevel.BikeRegistrationFragment.newInstance(true), "com.privalio.component.cylevel.activity.BikeRegistrationFragment") // SCRATCH
                    else -> openDashboard(activity)
                }
            }
        }
    }

    /**
     * The dashboard as a new task, with the shortcut extras, as NavigationHelper.moveForward opens
     * it; moveForward (stolen bike, BLE onboarding) and showBikeRegistration (no bike) take over
     * here once NavigationHelper is in the build.
     */
    private fun openDashboard(activity: androidx.fragment.app.FragmentActivity) {
        val shortcut = arguments?.getString("SHORTCUT")
        activity.finish()
        activity.startActivity(
            Intent().setClassName(activity, "com.privalio.activity.DashboardActivity")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .putExtra("SHORTCUT_ENABLED", shortcut != null)
                .putExtra("SHORTCUT", shortcut)
                .putExtra("move_to_action", arguments?.getString("move_to_action"))
        )
    }

    private fun show(fragment: Fragment, tag: String) {
        parentFragmentManager.beginTransaction().replace(R.id.container, fragment, tag).addToBackStack(tag).commit()
    }

    companion object {
        private const val UPDATE_TIMEOUT = 3000L
        private var newVersionDismissed = false

        /** Set when the user put off the update: the next start skips the update check. */
        fun setNewVersionDismissed(dismissed: Boolean) {
            newVersionDismissed = dismissed
        }

        /** The loader, with the extras that MainActivity was started with. */
        fun create(extras: Bundle?): LoaderFragment = LoaderFragment().apply { arguments = extras }
    }
}
