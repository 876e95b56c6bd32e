package app.navigation

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment
import app.action.AuthTokenAction
import app.login.SocialLoginType
import app.store.AppStore

/**
 * A fragment without a view that asks Google's account app (Play services) for a sign-in token and
 * hands the token to the store as AuthTokenAction: the user effects sign in with it.
 */
class GoogleSignInFragment : Fragment() {

    fun signIn() {
        startActivityForResult(Intent(GOOGLE_SIGN_IN).setPackage("com.google.android.gms"), REQUEST_CODE)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val token = data?.getStringExtra("idToken")
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK && token != null) {
            AppStore.instance.dispatch(AuthTokenAction(token, SocialLoginType.GOOGLE))
        }
    }

    companion object {
        private const val GOOGLE_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN"
        private const val REQUEST_CODE = 9001

        fun newInstance(): GoogleSignInFragment = GoogleSignInFragment()
    }
}
