/*
 * Shows the account_deleted layout with one button and logs the screen to analytics each time the
 * fragment resumes. The button dispatches an ActivityContextAction to the shared AppStore. No
 * state is kept in the fragment itself.
 */
package deleteaccount

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.analytics.Analytics
import app.action.ActivityContextAction
import app.store.AppStore
import base.BaseFragment
import com.privalio.R

/** Tells that the account is deleted (NavigationHelper.showAccountDeleted); its button signs
 * out (ActivityContextAction), which starts the app again at sign-in. */
class AccountDeletedFragment : BaseFragment<Any>() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.account_deleted, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.account_deleted_button).setOnClickListener {
            // The action carries both the activity and the context. requireActivity and
            // requireContext throw if the fragment is not attached when the click arrives.
            AppStore.instance.dispatch(ActivityContextAction(requireActivity(), requireContext()))
        }
    }

    override fun onResume() {
        super.onResume()
        // Logged in onResume, so returning to this screen logs it again.
        Analytics.logScreen("accountDeleted")
    }

    companion object {
        fun newInstance(): AccountDeletedFragment = AccountDeletedFragment()
    }
}
