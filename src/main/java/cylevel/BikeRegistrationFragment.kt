package cylevel

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.cylevel.fragment.CyleVelStartFragment
import base.BaseFragment
import com.privalio.R

/**
 * The bike registration flow: its steps take turns in register_frame, starting with the Bluetooth
 * set-up (CyleVelStartFragment), then the activation code and the IMEI.
 */
class BikeRegistrationFragment : BaseFragment<Any>() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_bike_registration, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (savedInstanceState == null) {
            // A first run (the rider's first bike) is not from the dashboard.
            val fromDashboard = arguments?.getBoolean(FIRST_RUN) != true
            childFragmentManager.beginTransaction()
                .replace(R.id.register_frame, CyleVelStartFragment.newInstance(fromDashboard))
                .commit()
        }
    }

    companion object {
        private const val FIRST_RUN = "first_run"
        private const val FROM_ONBOARDING = "from_onboarding"

        fun newInstance(isFirstRun: Boolean = false, isFromOnboarding: Boolean = false) = BikeRegistrationFragment().apply {
            arguments = Bundle().apply {
                putBoolean(FIRST_RUN, isFirstRun)
                putBoolean(FROM_ONBOARDING, isFromOnboarding)
            }
        }
    }
}

/** The registration flow as NavigationHelper names it. */
typealias FeatureFlags = BikeRegistrationFragment
