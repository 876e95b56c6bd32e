/*
 * Runs the main screen and handles the results of login and logout through AuthService. onCreate
 * sets the layout and the base-class listeners, then puts a LoaderFragment, built from the launch
 * intent's extras, into the container and onto the back stack. Keyboard show and hide callbacks
 * and back presses are passed on to the visible or topmost fragment. A login result exchanges the
 * authorization response for tokens using the stored client secret. Login success, login failure
 * and logout all end by finishing this activity and starting it again with its own launch intent.
 */
package com.privalio.activity

import account.AccountStore
import app.action.ActivityContextAction
import analytics.Analytics
import analytics.AnalyticsEvent
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import auth.ClientSecretAuthentication
import auth.NoAuthentication
import base.BackPressHandler
import base.BaseActivity
import com.privalio.R
import com.privalio.ctkit.sdk.service.AuthService
import common.ResettableFragment
import app.crashreport.LoaderFragment
import log.Logger
import net.openid.appauth.AuthorizationException
import net.openid.appauth.AuthorizationResponse
import net.openid.appauth.ClientAuthentication
import store.AppStore
import app.auth.ui.PasswordRecoveryFragment2

class MainActivity : BaseActivity() {

    override fun onKeyboardHidden() {
        super.onKeyboardHidden()
        // When the keyboard hides, a PasswordRecoveryFragment2 gets only restoreLayout; any other
        // visible ResettableFragment has its layout reset.
        val fragment = findVisibleFragment()
        if (fragment is PasswordRecoveryFragment2) {
            fragment.restoreLayout()
            return
        }
        val visibleFragment = findVisibleFragment()
        if (visibleFragment != null && visibleFragment is ResettableFragment) {
            visibleFragment.resetLayout()
        }
    }

    override fun onKeyboardShown(height: Int) {
        super.onKeyboardShown(height)
        val fragment = findVisibleFragment()
        // Same precedence as in onKeyboardHidden, but here the recovery fragment gets
        // setKeyboardLayout instead.
        if (fragment is PasswordRecoveryFragment2) {
            fragment.setKeyboardLayout()
            return
        }
        val visibleFragment = findVisibleFragment()
        // A ResettableFragment is reset whether the keyboard shows or hides; only the recovery
        // fragment tells the two cases apart.
        if (visibleFragment != null && visibleFragment is ResettableFragment) {
            visibleFragment.resetLayout()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        if (intent != null) {
            if (requestCode == AuthService.getLoginRequestCode()) {
                val response = AuthorizationResponse.fromIntent(intent)
                val exception = AuthorizationException.fromIntent(intent)

                // Without a response or an exception nothing below runs, including
                // super.onActivityResult.
                if (response == null && exception == null) {
                    return
                }
                // If the account secret is null or empty, the token request uses NoAuthentication;
                // otherwise it uses ClientSecretAuthentication with that secret.
                val secret =
                    AccountStore.get()?.account?.clientSecret
                val clientAuth: ClientAuthentication =
                    if (secret != null && secret != "") ClientSecretAuthentication(secret) else NoAuthentication
                // After the token response arrives, the callback tracks LOGGED_IN and then
                // restarts the activity.
                if (response != null) AuthService().performTokenRequest(
                    this@MainActivity,
                    response,
                    clientAuth
                ) { response ->
                    Analytics.track(AnalyticsEvent.LOGGED_IN)
                    Logger.info("token received")
                    finish()
                    startActivity(this.intent)
                }

                // This is not an else branch, so when the intent carries both a response and an
                // exception, both blocks run. The failure path hands this activity to AppStore as
                // its context before restarting.
                if (exception != null) {
                    Logger.error("token fetch failed $exception")
                    AppStore.instance().dispatch(ActivityContextAction(this@MainActivity, this@MainActivity))
                    finish()
                    startActivity(this.intent)
                }
            }
            // A logout result clears the AuthService sessions and restarts the activity, whatever
            // resultCode is.
            if (requestCode == AuthService.getLogoutRequestCode()) {
                AuthService().clearSessions()
                finish()
                startActivity(this.intent)
            }
        }
        // Reached for every result, including a null intent, except the early return above.
        super.onActivityResult(requestCode, resultCode, intent)
    }

    override fun onBackPressed() {
        val fragments = supportFragmentManager.fragments
        // The last entry in the fragments list is taken as the top fragment. With no fragments,
        // nothing happens, and super is not called either.
        if (fragments.isNotEmpty()) {
            val topVisibleFragment = fragments.get(fragments.size - 1)
            if (topVisibleFragment is BackPressHandler) {
                (topVisibleFragment as BackPressHandler).handleBackPress()
                return
            }
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        attachLayoutListener()
        subscribeTakeOne()
        val loadingFragment: Fragment =
            LoaderFragment.create(intent.extras)
        // The same string serves as the fragment tag and the back-stack entry name.
        supportFragmentManager.beginTransaction().replace(R.id.container, loadingFragment, "com.privalio.component.loading.LoaderFragment").addToBackStack("com.privalio.component.loading.LoaderFragment").commit()
    }
}
