/*
 * Shows an overview card from which the user opens either the create-account or the login screen.
 * Both callbacks dispatch an ErrorAction2 to the app store, open their screen through Navigator in
 * the child fragment manager, and drop the card's elevation to 0. onViewCreated makes this
 * fragment the layout's handler, gives the card an elevation of 12 and, on first creation only,
 * opens login when the SHOW_LOGIN argument is true. The binding stays null until onCreateView
 * runs, so any card update made before then is skipped.
 */
package app.auth.ui

import app.databinding.OverviewBinding
import app.auth.navigation.Navigator
import app.auth.contract.OverviewCallbacks
import app.auth.contract.OverviewViewModel
import app.store.AppStore
import app.analytics.Analytics
import androidx.core.view.ViewCompat
import androidx.fragment.app.viewModels
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.action.ErrorAction2
import app.util.ContactDialog
import app.viewmodel3.LoginViewModel
import base.BaseFragment

class OldAuthOverviewFragment : BaseFragment<OverviewViewModel>(), OverviewCallbacks {
    /**
     * viewModels is resolved lazily, and the getter below reads the delegate's value on each
     * access.
     */
    private val viewModelDelegate = viewModels<LoginViewModel>()
    private val viewModel: LoginViewModel get() = viewModelDelegate.value
    private var binding: OverviewBinding? = null
    private var overviewTracker: ContactDialog? = null

    override fun onCreateAccount() {
        AppStore.store().dispatch(ErrorAction2())
        Navigator.showCreateAccount(childFragmentManager)
        // Resets the elevation of 12 that onViewCreated gives the card, so the card sits flat once
        // a child screen is shown.
        binding?.card?.let {
            ViewCompat.setElevation(it, 0f)
        }
    }

    override fun onLogin() {
        AppStore.store().dispatch(ErrorAction2())
        Navigator.showLogin(childFragmentManager, true)
        binding?.card?.let {
            ViewCompat.setElevation(it, 0f)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = OverviewBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume and removes every observer of loggedIn that is tied to the view
        // lifecycle.
        viewModel.loggedIn.removeObservers(viewLifecycleOwner)
    }

    override fun onStart() {
        super.onStart()
        // Tracked in onStart, so each return to the started state records the screen again.
        Analytics.instance.track("oldAuth.overview")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        overviewTracker = ContactDialog()

        binding?.let {
            // The layout's bound actions call onCreateAccount and onLogin through this handler.
            it.handler = this
            ViewCompat.setElevation(it.card, 12f)
        }
        // Opened by NavigationHelper.showLogin: the sign-in form shows at once.
        if (savedInstanceState == null && arguments?.getBoolean(SHOW_LOGIN) == true) onLogin()
    }

    companion object Factory {
        /**
         * Sets no arguments, so the SHOW_LOGIN check reads null and login does not open on its
         * own.
         */
        fun newInstance(): OldAuthOverviewFragment {
            return OldAuthOverviewFragment()
        }

        /**
         * Bundle key read in onViewCreated and written by newInstance(showLogin).
         */
        private const val SHOW_LOGIN = "show_login"

        /** The form of NavigationHelper (as LoginMainFragment): with [showLogin] the sign-in form opens at once. */
        fun newInstance(showLogin: Boolean): OldAuthOverviewFragment =
            OldAuthOverviewFragment().apply { arguments = Bundle().apply { putBoolean(SHOW_LOGIN, showLogin) } }
    }
}
