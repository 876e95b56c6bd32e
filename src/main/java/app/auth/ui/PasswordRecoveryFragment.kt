/*
 * Shows the password recovery form and makes this fragment the handler of both the root binding
 * and its nested submit binding. It records an analytics event on each start. onClose leaves
 * recovery by popping the activity's back stack twice.
 */
package app.auth.ui

import app.databinding.RecoveryBinding
import app.auth.contract.RecoveryCallbacks
import app.analytics.Analytics
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import base.BaseFragment

class PasswordRecoveryFragment : BaseFragment<Any?>(), RecoveryCallbacks {

    private var binding: RecoveryBinding? = null

    override fun onClose() {
        // popBackStack removes one entry per call and runs asynchronously, so these two calls drop
        // the top two back-stack entries.
        requireActivity().supportFragmentManager.popBackStack()
        requireActivity().supportFragmentManager.popBackStack()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = RecoveryBinding.inflate(inflater, container, false)
        binding?.handler = this
        return binding?.root
    }

    override fun onStart() {
        super.onStart()
        Analytics.instance.track("passwordRecovery.start")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The nested submit binding needs its own handler, because the one set on the root in
        // onCreateView does not cover it.
        binding?.submit?.handler = this
    }

    companion object Factory {
        fun newInstance(): PasswordRecoveryFragment {
            return PasswordRecoveryFragment()
        }
    }


}
