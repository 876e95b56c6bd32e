package cylevel

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.cylevel.fragment.CyleVelStartFragment
import base.BaseFragment
import com.privalio.R

/**
 * The bike registration flow: its Bluetooth set-up (CyleVelStartFragment, whose steps end with the
 * activation code) in register_steps, and the steps that follow the activation code in
 * register_frame, over it; while one of those shows, the set-up beneath is covered.
 */
class BikeRegistrationFragment : BaseFragment<Any>() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        childFragmentManager.addOnBackStackChangedListener { cover() }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_bike_registration, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The steps stay when the flow's view comes back (from a screen opened over it).
        if (childFragmentManager.findFragmentById(R.id.register_steps) == null) {
            // A first run (the rider's first bike) is not from the dashboard.
            val fromDashboard = arguments?.getBoolean(FIRST_RUN) != true
            childFragmentManager.beginTransaction()
                .replace(R.id.register_steps, CyleVelStartFragment.newInstance(fromDashboard))
                .commit()
        }
    }

    override fun onResume() {
        super.onResume()
        cover()
    }

    private fun cover() {
        val covered = childFragmentManager.findFragmentById(R.id.register_frame) != null
        view?.findViewById<View>(R.id.register_steps)?.visibility = if (covered) View.INVISIBLE else View.VISIBLE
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
