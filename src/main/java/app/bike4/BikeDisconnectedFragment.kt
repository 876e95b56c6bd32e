/*
 * Shows an alert screen from a data-bound layout and acts as that layout's listener, so goBack
 * pops the activity's fragment back stack. The binding is inflated in onCreateView and gets its
 * listener in onViewCreated, after the view exists. Each resume logs a screen view.
 */
package app.bike4

import analytics.Analytics
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import databinding.BikeAlertBinding
import navigation.FragmentListener

class BikeDisconnectedFragment : Fragment(), FragmentListener {

    private var binding: BikeAlertBinding? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val newBinding = BikeAlertBinding.inflate(inflater, container, false)
        binding = newBinding
        return newBinding.root
    }

    override fun onResume() {
        super.onResume()
        Analytics.trackScreen("bike_disconnected_alert")
    }

    override fun goBack() {
        activity?.supportFragmentManager?.popBackStack()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The layout's listener variable gets this fragment, so goBack is reachable from the
        // alert's own views.
        binding?.listener = this;
    }

    companion object {
        fun newInstance() = BikeDisconnectedFragment()
    }
}
