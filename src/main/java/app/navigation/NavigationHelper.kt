package app.navigation

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import app.country2.TheftCaseTracker
import app.theft.ui.TheftCaseDetailFragment
import cylevel.FeatureFlags
import com.privalio.R
import com.privalio.activity.DashboardActivity
import com.privalio.activity.MainActivity
import com.privalio.component.widgets.BikeDetailsWidget
import deleteaccount.AccountDeletedFragment
import logging.Logger
import login.LoginMainFragment
import onboarding.BleOnboarding
import preferences.PreferencesProvider
import store.AppState
import store.AppStore
import welcometour.WelcomePagesFragment

object NavigationHelper {

    /**
     * Finishes the current activity and starts the dashboard as the only activity of a new task,
     * so Back cannot return to the calling screen.
     */
    private fun openDashboard(activity: FragmentActivity, shortcut: String?, moveToAction: String?) {
        activity.finish()
        val goToDashboard = Intent(activity, DashboardActivity::class.java)
        goToDashboard.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        // True only when a shortcut was given.
        goToDashboard.putExtra("SHORTCUT_ENABLED", shortcut != null)
        goToDashboard.putExtra("SHORTCUT", shortcut)
        goToDashboard.putExtra("move_to_action", moveToAction)
        activity.startActivity(goToDashboard)


        // After the dashboard is launched, every placed bike details widget is refreshed. With no
        // widgets placed, ids is empty.
        val ids = AppWidgetManager.getInstance(activity.application)
            .getAppWidgetIds(ComponentName(activity.application, BikeDetailsWidget::class.java))
        val widget = BikeDetailsWidget()
        widget.onUpdate(activity, AppWidgetManager.getInstance(activity), ids)
    }

    private fun showTheftCaseDashboard(activity: FragmentActivity) {
        // MainActivity hosts fragments in a different container from other activities.
        val containerId =
            if (activity is MainActivity) R.id.container else R.id.fragment
        val tag = "com.privalio.component.theftcase.fragment.TheftCaseDashboardFragment"
        val fragment = TheftCaseDetailFragment.newInstance()

        activity.c0().o().r(containerId, fragment).g(tag).i()
    }

    /**
     * MainActivity relaunches itself with its own intent. Transitions are set to 0 so the restart
     * is not animated. Any other activity starts MainActivity with CLEAR_TOP and then finishes
     * itself.
     */
    fun FragmentActivity.restartMainActivity() {
        if (this is MainActivity) {
            finish()
            overridePendingTransition(0, 0)
            startActivity(intent)
            overridePendingTransition(0, 0)
        } else {
            val restartMainActivity = Intent(this, MainActivity::class.java)
            restartMainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(restartMainActivity)
            finish()
        }
    }

    fun FragmentActivity.showBikeRegistration(isFirstRun: Boolean, isFromOnboarding: Boolean = false) {
        val containerId =
            if (this is MainActivity) R.id.container else R.id.fragment

        val registrationFragment: Fragment =
            FeatureFlags.newInstance(isFirstRun, isFromOnboarding)
        val backstack = "com.privalio.component.cylevel.activity.BikeRegistrationFragment"
        c0().o().r(containerId, registrationFragment).g(backstack).j()

    }

    fun FragmentActivity.showWelcomeTour() {
        val welcomeFragment = WelcomePagesFragment.newInstance()
        val welcomeFragmentTag = "com.privalio.component.welcometour.WelcomePagesFragment"

        c0().o().r(R.id.container, welcomeFragment).g(welcomeFragmentTag)
            .j()

    }

    fun moveForward(
        activity: FragmentActivity,
        shortcut: String? = null,
        moveToAction: String? = null
    ) {
        // A stored "share_date" of 0 means none is stored.
        val cb = (AppStore.getInstance().state as AppState).bikeState.currentBike
        val shareDate = PreferencesProvider.getPreferences(activity).getLong("share_date", 0)
        if (cb != null) {
            // A share date left over from a bike that is no longer stolen is cleared, both in
            // preferences and in the tracker.
            if (!cb.getStolen() && shareDate != 0L) {
                PreferencesProvider.getPreferences(activity).edit().remove("share_date").apply()
                val tracker = TheftCaseTracker.getInstance(null, activity)
                // The tracker may be null, in which case only the preference is cleared.
                tracker?.setShareDate(null)
                tracker?.setShareCode(null)
            }
        }
        // A stolen bike takes precedence over a pending BLE onboarding. The dashboard is opened
        // only when neither applies.
        if (cb != null && cb.getStolen()) {
            showTheftCaseDashboard(activity)
        } else if (PreferencesProvider.getPreferences(activity).getBoolean("in_in_ble_onboarding", false)) {
            with(BleOnboarding) { activity.continueBleOnboarding() }
        } else {
            Logger.log("\u21e2 Moving forward")
            openDashboard(activity, shortcut, moveToAction)
        }
    }

    fun showAccountDeleted(manager: FragmentManager) {
        val deleteFragment = AccountDeletedFragment.newInstance()
        val tag = "com.privalio.component.deleteaccount.fragments.AccountDeletedFragment"
        manager.o()
            .r(R.id.container, deleteFragment)
            .g(tag).j()
    }


    fun showLogin(manager: FragmentManager) {
        val loginMainFragment = LoginMainFragment.newInstance(true)
        val tag = "com.privalio.component.login.LoginMainFragment"
        manager.o().r(R.id.container, loginMainFragment)
            .g(tag)
            .j()

    }
}
