/*
 * Routes the app between its main screens, either by swapping fragments inside the current
 * activity or by relaunching the dashboard or main activity. moveForward reads the current bike
 * from AppStore and flags from preferences. It clears stored share data for a bike that is not
 * stolen, then picks the theft case screen, the BLE onboarding flow or the dashboard. Extension
 * functions hold the fragment logic, and plain wrappers let callers pass the activity as an
 * argument instead.
 */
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
import app.auth.ui.OldAuthOverviewFragment
import onboarding.BleOnboarding
import preferences.PreferencesProvider
import store.AppStore
import welcometour.WelcomePagesFragment

object NavigationHelper {

    /**
     * Finishes the caller and starts the dashboard as the root of a new, cleared task. The extras
     * record whether a shortcut was given, the shortcut itself and the action to move to.
     */
    private fun openDashboard(activity: FragmentActivity, shortcut: String?, moveToAction: String?) {
        activity.finish()
        val goToDashboard = Intent(activity, DashboardActivity::class.java)
        goToDashboard.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        goToDashboard.putExtra("SHORTCUT_ENABLED", shortcut != null)
        goToDashboard.putExtra("SHORTCUT", shortcut)
        goToDashboard.putExtra("move_to_action", moveToAction)
        activity.startActivity(goToDashboard)


        // Redraws every placed bike details widget by calling onUpdate directly on a new instance
        // with all ids of that provider.
        val ids = AppWidgetManager.getInstance(activity.application)
            .getAppWidgetIds(ComponentName(activity.application, BikeDetailsWidget::class.java))
        val widget = BikeDetailsWidget()
        widget.onUpdate(activity, AppWidgetManager.getInstance(activity), ids)
    }

    private fun showTheftCaseDashboard(activity: FragmentActivity) {
        // MainActivity hosts fragments in R.id.container, and any other activity is expected to
        // have R.id.fragment.
        val containerId =
            if (activity is MainActivity) R.id.container else R.id.fragment
        val tag = "com.privalio.component.theftcase.fragment.TheftCaseDashboardFragment"
        val fragment = TheftCaseDetailFragment.newInstance()

        activity.supportFragmentManager.beginTransaction().replace(containerId, fragment).addToBackStack(tag).commit()
    }

    fun FragmentActivity.restartMainActivity() {
        // Inside MainActivity it relaunches itself with its own intent and turns off the
        // transition animation on both the exit and the enter.
        if (this is MainActivity) {
            finish()
            overridePendingTransition(0, 0)
            startActivity(intent)
            overridePendingTransition(0, 0)
        } else {
            // From any other activity, CLEAR_TOP reuses an existing MainActivity in the task and
            // drops the activities above it, and then this activity finishes.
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
        // commitAllowingStateLoss lets the swap run even after the activity has saved its state,
        // but the change may be lost if that state is restored.
        supportFragmentManager.beginTransaction().replace(containerId, registrationFragment).addToBackStack(backstack).commitAllowingStateLoss()

    }

    fun FragmentActivity.showWelcomeTour() {
        val welcomeFragment = WelcomePagesFragment.newInstance()
        val welcomeFragmentTag = "com.privalio.component.welcometour.WelcomePagesFragment"

        // Unlike the registration screen, this always uses R.id.container, whatever the activity.
        supportFragmentManager.beginTransaction().replace(R.id.container, welcomeFragment).addToBackStack(welcomeFragmentTag)
            .commitAllowingStateLoss()

    }

    fun moveForward(
        activity: FragmentActivity,
        shortcut: String? = null,
        moveToAction: String? = null
    ) {
        val cb = AppStore.getInstance().state.bikeState.currentBike
        // 0 is the default and means no share date is stored.
        val shareDate = PreferencesProvider.getPreferences(activity).getLong("share_date", 0)
        if (cb != null) {
            // For a bike that is not stolen but still has a share date, the stored date is
            // removed. The tracker's date and code are cleared too, unless getOrCreate returned
            // null.
            if (!cb.stolen && shareDate != 0L) {
                PreferencesProvider.getPreferences(activity).edit().remove("share_date").apply()
                val tracker = TheftCaseTracker.getOrCreate(null, activity)
                tracker?.setShareDate(null)
                tracker?.setShareCode(null)
            }
        }
        // Order matters: a stolen bike wins over an unfinished BLE onboarding, which wins over the
        // dashboard.
        if (cb != null && cb.stolen) {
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
        manager.beginTransaction()
            .replace(R.id.container, deleteFragment)
            .addToBackStack(tag).commitAllowingStateLoss()
    }


    fun showLogin(manager: FragmentManager) {
        val loginMainFragment = OldAuthOverviewFragment.newInstance(true)
        val tag = "com.privalio.component.login.LoginMainFragment"
        manager.beginTransaction().replace(R.id.container, loginMainFragment)
            .addToBackStack(tag)
            .commitAllowingStateLoss()

    }

    // The call forms the screens use.

    @JvmName("restartMainActivityOf")
    fun restartMainActivity(activity: FragmentActivity) = activity.restartMainActivity()

    /**
     * [finishActivity] is the form of callers that started registration as an activity; here it
     * opens inside [activity], which stays.
     */
    @JvmName("showBikeRegistrationIn")
    fun showBikeRegistration(activity: FragmentActivity, isFirstRun: Boolean = false, isFromOnboarding: Boolean = false, finishActivity: Boolean = false) =
        activity.showBikeRegistration(isFirstRun, isFromOnboarding)
}
