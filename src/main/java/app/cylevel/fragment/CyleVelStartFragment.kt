/*
 * Entry screen of the bike register flow. It copies the from-dashboard argument into a companion
 * flag that the other screens read through isFromDashboard. Then it places a Permission-mode
 * BluetoothPermissionFragment in its own container and on its child back stack.
 */
package app.cylevel.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import base.BaseFragment
import com.privalio.R
import databinding.FragmentBikeRegisterStartBinding
import model.BluetoothPermissionType

class CyleVelStartFragment : BaseFragment<Any>() {
    private var binding: FragmentBikeRegisterStartBinding? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = FragmentBikeRegisterStartBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Missing arguments count as not coming from the dashboard.
        fromDashboard = arguments?.getBoolean(FROM_DASHBOARD) ?: false
        // The back stack entry uses the same name that BluetoothPermissionFragment gives the
        // SwitchOn screens it pushes.
        childFragmentManager
            .beginTransaction()
            .replace(
                R.id.container,
                BluetoothPermissionFragment.newInstance(BluetoothPermissionType.Permission),
            )
            .addToBackStack("com.privalio.component.cylevel.fragment.BluetoothPermissionFragment")
            .commit()
    }

    companion object Companion {
        private const val FROM_DASHBOARD = "FROM_DASHBOARD"

        // Shared by the bike register screens; set from the arguments of the last created start fragment.
        private var fromDashboard: Boolean = false

        /**
         * Returns the value from the most recent start fragment whose view was created, whichever
         * instance that was.
         */
        fun isFromDashboard(): Boolean = fromDashboard

        fun newInstance(fromDashboard: Boolean): CyleVelStartFragment {
            return CyleVelStartFragment().also {
                it.arguments = Bundle()
                it.arguments?.putBoolean(FROM_DASHBOARD, fromDashboard)
            }
        }
    }
}
