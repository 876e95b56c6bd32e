package app.auth.navigation

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.auth.ui.LoginFragment
import app.auth.ui.SignUpFragment
import app.model.AuthScreen
import com.privalio.R

/**
 * Opens the screens of signing in and up in the sign-in overview's card (R.id.auth_container of
 * the manager that is given), on the back stack when [addToBackStack] is true.
 */
object Navigator {

    fun showCreateAccount(manager: FragmentManager) =
        show(manager, SignUpFragment.newInstance(), "com.privalio.component.login.SignUpFragment", true)

    fun showLogin(manager: FragmentManager, addToBackStack: Boolean) =
        showAuth(manager, addToBackStack, AuthScreen.SignIn)

    fun showAuth(manager: FragmentManager, addToBackStack: Boolean, screen: AuthScreen = AuthScreen.SignIn) =
        show(manager, LoginFragment.newInstance(screen), "com.privalio.component.login.${screen.name}", addToBackStack)

    private fun show(manager: FragmentManager, fragment: Fragment, tag: String, addToBackStack: Boolean) {
        val transaction = manager.beginTransaction().replace(R.id.auth_container, fragment, tag)
        if (addToBackStack) transaction.addToBackStack(tag)
        transaction.commit()
    }
}
