/*
 * Shows the frame number from the arguments on the shared entry layout, and its button starts a
 * registration through the presenter, which answers through the BikeStatusRepository callbacks
 * below. Each of these answers first closes the loading dialog opened by the button. It then opens
 * the bike photo, ends the flow on a rate limit, or puts the error screen into register_frame. The
 * arguments bundle, filled by newInstance, is the only input read after creation.
 */
package app.cylevel.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.bike.BikeActivationPresenter
import app.bike.BikeStatusRepository
import app.subscription.AppHelper
import app.util.FragmentNavigator
import app.util.LoadingDialogFragment
import base.BaseFragment
import com.privalio.R
import com.privalio.ctkit.sdk.data.Bike
import com.privalio.ctkit.sdk.data.BikeType
import com.privalio.ctkit.sdk.errorhandling.CTErrorProtocol

/**
 * Registers a bike whose model needs only its frame number (registration flow FRAMENUMBER_ONLY):
 * the frame number stands as the activation code (BikeActivationPresenter); the bike then goes on
 * to its photo. A refused registration shows the code as not known.
 */
class FrameFragment : BaseFragment<Any>(), BikeStatusRepository {

    /**
     * Created with the fragment, attached on each view creation and detached when the view goes,
     * so a re-created view attaches it again.
     */
    private val presenter = BikeActivationPresenter()
    /**
     * The loading dialog of the latest button press, kept so that whichever callback answers can
     * dismiss it; null before any press.
     */
    private var dialog: LoadingDialogFragment? = null
    /**
     * Read from the arguments on each use; an empty string when there are no arguments or no frame
     * key.
     */
    private val frameNumber get() = arguments?.getString("frame") ?: ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.register_entry, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter.attach(this)
        view.findViewById<View>(R.id.entry_back).setOnClickListener { parentFragmentManager.popBackStack() }
        // The entry field stays hidden here (input defaults to false), so the button ignores its
        // text and registers with the frame number from the arguments.
        view.showEntry(getString(R.string.register_frame_confirm_title, arguments?.getString("type_name")),
            getString(R.string.register_frame_number, frameNumber), getString(R.string.register_register)) {
            dialog = AppHelper.showLoadingDialog(parentFragmentManager, getString(R.string.bike_registration_checkin))
            // A missing partial IMEI is sent as an empty string, while a missing type name goes as
            // null.
            presenter.registerBike(arguments?.getString("type_name"), arguments?.getString("partial_imei") ?: "", frameNumber)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        presenter.detach()
    }

    /**
     * Both kinds of activation end the same way on this step: the bike goes on to its photo.
     */
    override fun showBluetoothActivation(bike: Bike, bikeType: BikeType?) = showActivation(bike, bikeType)

    override fun showActivation(bike: Bike, bikeType: BikeType?) {
        AppHelper.dismissLoadingDialog(dialog)
        openBikePhoto(bike)
    }

    override fun showRateLimit() {
        AppHelper.dismissLoadingDialog(dialog)
        // A rate limit closes the whole registration flow instead of showing an error screen.
        AppHelper.closeFlow(requireActivity(), R.id.container)
    }

    override fun showRegisterError(error: CTErrorProtocol) {
        AppHelper.dismissLoadingDialog(dialog)
        // The error screen takes the place of register_frame's content and gets the frame number
        // as the code that was not known.
        FragmentNavigator().replaceFragment(parentFragmentManager, R.id.register_frame,
            ActivationCodeErrorFragment.newInstance(frameNumber), "Frame_search_warning_fragment", true)
    }

    companion object {
        fun newInstance(frame: String, partialImei: String?, bikeTypeName: String) = FrameFragment().apply {
            arguments = Bundle().apply {
                putString("frame", frame)
                putString("partial_imei", partialImei)
                putString("type_name", bikeTypeName)
            }
        }
    }
}
