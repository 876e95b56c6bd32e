package paywall

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import base.BaseFragment
import com.privalio.R

/**
 * The sheet shown over the dashboard when a tab needs a connectivity subscription the bike does
 * not have (DashboardActivity.checkPreconditions).
 */
class PaywallFragment : BaseFragment<Any>() {

    companion object {
        fun newInstance() = PaywallFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.paywall, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.paywall_close).setOnClickListener { parentFragmentManager.popBackStack() }
    }
}
