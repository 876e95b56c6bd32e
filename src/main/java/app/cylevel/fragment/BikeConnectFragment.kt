/*
 * Shows the connect-bike step. On view creation it creates a LocationStatusPresenter, attaches
 * itself as that presenter's view, and fills the bound layout with a title, a green-tinted
 * description, a tinted Lottie animation and a one-button bottom bar. The presenter checks
 * location only when onLocationCheckRequested arrives. Its answer comes back through
 * onBikeConnected, which routes to the success or the failure screen through
 * BikeRegisterNavigator. Back navigation depends on the shared dashboard flag in
 * CyleVelStartFragment.
 */
package app.cylevel.fragment

import analytics.Analytics
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import base.BaseFragment
import com.airbnb.lottie.model.KeyPath
import com.privalio.R
import component.ButtonBarListener
import contract.BikeConnectView
import databinding.FragmentBikeConnectBinding
import navigation.BikeRegisterNavigator
import app.bike.LocationStatusPresenter
import util.StyleUtils

class BikeConnectFragment : BaseFragment<Any>(), BikeConnectView, ButtonBarListener {
    /**
     * Nullable because it is set only in onCreateView; every later use goes through a safe call,
     * so work attempted without an inflated view is silently skipped.
     */
    private var binding: FragmentBikeConnectBinding? = null
    private var connectHelper: LocationStatusPresenter? = null

    override fun onBackPressed() {
        // When the flow was opened from the dashboard, the whole activity back stack is cleared (a
        // null name with POP_BACK_STACK_INCLUSIVE pops every entry). Otherwise the registration
        // flow moves on past the Bluetooth setup.
        if (CyleVelStartFragment.isFromDashboard()) {
            activity?.let { activity ->
                activity.supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            }
        } else {
            BikeRegisterNavigator.skipBluetoothSetup(this)
        }
    }

    override fun onLocationCheckRequested() {
        // Does nothing if it is called before onViewCreated, because the presenter is created
        // there.
        connectHelper?.checkLocationEnabled(requireContext())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = FragmentBikeConnectBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onDestroy() {
        super.onDestroy()
        connectHelper?.detachView()
    }

    override fun onResume() {
        super.onResume()
        Analytics.trackScreen("dalteMex.connectBike")
    }

    override fun onBikeConnected(connected: Boolean?) {
        // A null result is handled like false and leads to the failure screen.
        if (connected == true) {
            BikeRegisterNavigator.showBikeConnected(this)
        } else {
            BikeRegisterNavigator.showConnectionFailed(this)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        connectHelper = LocationStatusPresenter().also {
            it.attachView(this)
        }
        binding?.let {
            it.setHandler(this)
            it.setTitle(getString(R.string.bluetooth_permission_success_title))
            it.header.description.text = StyleUtils.colorize(
                getString(R.string.bike_connect_description),
                ContextCompat.getColor(requireContext(), R.color.colorGreen),
            )
            it.animationView.also { image ->
                StyleUtils.setLottieColor(
                    image,
                    KeyPath("signal outlines", "**"),
                    ContextCompat.getColor(requireContext(), R.color.colorGreen),
                )
                image.setAnimation(R.raw.connected_icon)
            }
            it.bottomBar.setListener(this)
            it.bottomBar.setButtonText(getString(R.string.default_button_text))
            // Only the primary button of the bottom bar remains visible.
            it.bottomBar.secondaryButton.visibility = View.GONE
        }
    }

    companion object {
        fun newInstance(): BikeConnectFragment {
            val fragment = BikeConnectFragment()
            fragment.arguments = Bundle()
            return fragment
        }
    }

    override fun onSkipped() {
    }
}
