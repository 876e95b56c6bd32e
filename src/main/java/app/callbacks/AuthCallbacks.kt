package app.callbacks

/** The e-mail form of password recovery. */
interface PasswordRecoveryCallbacks {
    fun onSubmitClicked()
}

/** The toolbar of password recovery: its back button. */
interface RecoveryCallbacks {
    fun onBackPressed()
}

/** The sign-up page and its social buttons. */
interface SignUpCallbacks {
    fun openSignIn()
    fun goBack()
    fun openSignUp()
    fun signInWithGoogle()
}

/** The terms screen: continue, the terms check box, the privacy link and the leave action. */
interface TermsCallbacks {
    fun onActionClicked()
    fun onToggleTerms()
    fun onPrivacyClicked()
    fun updateButtonAlpha()
}

/** Opens the screens of signing in and signing up. */
interface AuthNavigator {
    fun showAuth(screen: app.model.AuthScreen)
}
