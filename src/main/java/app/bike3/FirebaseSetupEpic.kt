package app.bike3

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import app.R
import app.action.ActivityContextAction
import app.action.DealersPageStartAction
import app.core.AppState
import app.log.Logger
import app.session.SessionCache
import app.store.Action
import app.subscription.AppHelper
import com.privalio.ctkit.sdk.service.AuthService
import com.google.firebase.installations.FirebaseInstallations
import com.google.firebase.messaging.FirebaseMessaging
import java.io.IOException

/**
 * Middleware that runs the session and push setup for an ActivityContextAction.
 */
object FirebaseSetupEpic {

    /** Shows an informational alert dialog with a single OK button */
    private val openNotificationSettings = { context: Context ->
        AlertDialog.Builder(context)
            .setTitle(context.getString(R.string.notifications_no_permission_title))
            .setMessage(context.getString(R.string.notifications_no_permission_message))
            .setNegativeButton("OK", null)
            .setCancelable(false)
            .show()
    }

    /** The epic middleware - listens for ActivityContextAction and runs setupPushNotifications */
    private val epic: ((Action) -> Unit, () -> AppState) -> ((Action) -> Unit) -> (Action) -> Unit = { dispatch, _ ->
        { next ->
            { action ->
                when (action) {
                    is ActivityContextAction -> {
                        dispatch(DealersPageStartAction())
                        setupPushNotifications(
                            action.activity,
                            action.context
                        )
                    }
                    else -> {}
                }
                // next runs for every action, including ActivityContextAction once
                // setupPushNotifications has returned.
                next(action)
            }
        }
    }

    /** Get the middleware for registration in the store */
    fun getEpic() = epic

    /** Clears the sessions, resets the session state and restarts when the flag is off */
    fun setupPushNotifications(activity: Activity, context: Context) {

        // Both branches clear sessions; only the enabled branch also starts a logout, whose
        // callback shows the no-permission dialog on the given context.
        if (activity.resources.getBoolean(R.bool.firebase_enabled)) {
            Logger.log("tokenid: ${Unit}")
            AuthService().startLogout(activity) { openNotificationSettings.invoke(context) }
            AuthService().clearSessions()
        }
        else {
            AuthService().clearSessions()
        }

        // Runs in both cases and before any restart, so the session cache is already empty when
        // the app goes back to main.
        resetSessionState(activity)

        if (!activity.resources.getBoolean(R.bool.firebase_enabled))
            // Restart happens only when the flag is off; with it on, the app stays where it is
            // after the reset.
            AppHelper.restartToMain(activity)

    }


    /** Reset session-related state */
    fun resetSessionState(activity: Activity) {
        // Firebase calls run on a background thread
        Thread(this::refreshFirebaseTokens).start()

        // Clear cached session values
        SessionCache.setSession(null)
        SessionCache.setCredentials(null)

        // Reset preferences
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(activity).edit()
            .putInt("selected_bike_id", 0)
            .putBoolean("hasSeenLocationWelcomePages", false)
            .putBoolean("in_in_ble_onboarding", false)
            .putBoolean("user_found", false)
            .apply() // async write
    }

    /** Calls into Firebase Messaging and Installations; I/O errors are printed */
    private fun refreshFirebaseTokens() {
        // Only IOException is caught; any other exception ends this background thread uncaught.
        try {
            FirebaseMessaging.getInstance().deleteToken()
            FirebaseInstallations.getInstance().delete()
            FirebaseMessaging.getInstance().deleteToken()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }
}
