/*
 * Two presenters live with the view: both are attached after the buttons are wired and detached
 * before the view is destroyed. The user presenter drives renderUser, which reads the store's
 * current user. The startup presenter runs the account deletion and answers through
 * onStartSucceeded or showError. Signing out goes through the store as an action that carries the
 * activity and context.
 */
package profile

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.action.ActivityContextAction
import app.analytics.Analytics
import app.crashreport.LoaderFragment
import app.error.ErrorFragment
import app.level.LevelUtil
import app.personalinfo.PersonalInfoFragment
import app.startup.StartupPresenter
import app.startup.view.StartupView
import app.store.AppStore
import base.BaseFragment
import com.privalio.activity.MainActivity
import com.privalio.R
import ui.user.UserStatePresenter
import ui.user.view.UserView

/**
 * The user's profile, opened from the settings: name and e-mail, the personal information,
 * signing out and deleting the account.
 */
class ProfileFragment : BaseFragment<Any>(), UserView, StartupView {

    private val userPresenter = UserStatePresenter()
    private val deletePresenter = StartupPresenter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.profile, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.profile_back).setOnClickListener { onBackPressed() }
        view.findViewById<View>(R.id.personal_info_button).setOnClickListener {
            LevelUtil.openLevel(requireActivity(), PersonalInfoFragment.newInstance(), "com.privalio.component.profile.fragment.PersonalInfoFragment")
        }
        view.findViewById<View>(R.id.sign_out_button).setOnClickListener { signOut() }
        view.findViewById<View>(R.id.delete_account_button).setOnClickListener { deletePresenter.deleteAccount() }
        userPresenter.attachView(this)
        deletePresenter.attachView(this)
        // renderUser is also called directly, so the fields show the store's user as soon as the
        // view exists.
        renderUser()
    }

    override fun onResume() {
        super.onResume()
        Analytics.logScreen("profile")
    }

    override fun onDestroyView() {
        userPresenter.detachView()
        deletePresenter.detach()
        super.onDestroyView()
    }

    override fun renderUser() {
        val user = AppStore.instance.state.userState.user
        // A null user leaves both fields blank.
        view?.findViewById<TextView>(R.id.profile_name)?.text = user?.name
        view?.findViewById<TextView>(R.id.profile_email)?.text = user?.email
    }

    /** Clears the sessions and starts the app again at sign-in. */
    private fun signOut() {
        // The fragment clears nothing itself; signing out happens wherever the store handles this
        // action.
        AppStore.instance.dispatch(ActivityContextAction(requireActivity(), requireContext()))
    }

    /** The account is gone: the app starts again on the screen that says so, which signs out. */
    override fun onStartSucceeded() {
        Analytics.logEvent("deleteAccount")
        val activity = requireActivity()
        // NEW_TASK together with CLEAR_TASK drops every activity of the old task. The restarted
        // main activity is then the only screen, and Back cannot return to the deleted account's
        // profile.
        activity.startActivity(Intent(activity, MainActivity::class.java).putExtra(LoaderFragment.ACCOUNT_DELETED, true)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        activity.finish()
    }

    override fun showError(error: Throwable) {
        // Any error from the startup presenter opens the same error screen; the error itself is
        // not shown.
        LevelUtil.openLevel(requireActivity(), ErrorFragment.newInstance(), "com.privalio.component.deleteaccount.fragments.DeleteAccountErrorFragment")
    }

    companion object {
        fun newInstance(): ProfileFragment = ProfileFragment()
    }
}
