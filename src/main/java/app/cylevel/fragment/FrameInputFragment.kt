/*
 * Takes a frame number typed on the shared entry layout and routes the rider by the
 * unregistered-bike lookup. Its callback gives a flag, an email and a failure. The flag with an
 * email opens the bike-in-use screen. The flag alone or any failure opens the activation-code
 * error. Only with neither does a second call fetch the bike and its type, whose registration flow
 * picks the next step. Every next step replaces register_frame's content, and only while this
 * fragment is still added.
 */
package app.cylevel.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.bike2.UnregisteredBikeViewModel
import app.util.FragmentNavigator
import base.BaseFragment
import bikeinuse.BikeInUseFragment
import com.privalio.R
import registration.RegistrationFlow

/**
 * The frame number typed instead of the scanned activation code: looked up among the unregistered
 * bikes (UnregisteredBikeViewModel); a bike found goes on to its IMEI or frame-number step, a bike
 * of another account to the bike-in-use screen, nothing found to the activation-code error.
 */
class FrameInputFragment : BaseFragment<Any>() {

    /**
     * Created on first use and scoped to this fragment, so the view model outlives a configuration
     * change of the fragment.
     */
    private val lookup by lazy { ViewModelProvider(this).get(UnregisteredBikeViewModel::class.java) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.register_entry, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.entry_back).setOnClickListener { parentFragmentManager.popBackStack() }
        // With input = true the field is shown, and the button hands its trimmed text to search.
        view.showEntry(getString(R.string.register_frame_title), "", getString(R.string.register_search), input = true) { search(it) }
    }

    private fun search(frameNumber: String) {
        hideKeyboard()
        lookup.lookupByFrameNumber(frameNumber) { found, email, failed ->
            when {
                // Example: the flag with an email opens bike-in-use with that email; the flag with
                // a null email falls through to the error branch below.
                found && email != null -> show(BikeInUseFragment.newInstance(email, frameNumber), "com.privalio.component.cylevel.BikeInUseFragment")
                found || failed != null -> show(ActivationCodeErrorFragment.newInstance(frameNumber), "Frame_search_warning_fragment")
                else -> lookup.fetchBikeType { bike, type ->
                    val typeName = type?.name ?: return@fetchBikeType
                    // Any other flow, or no bike at all, opens nothing.
                    when (bike?.registrationFlow) {
                        // The IMEI step gets an empty string when the bike has no partial IMEI,
                        // while the frame-number step takes it as it is, null included.
                        RegistrationFlow.IMEI -> show(ImeiFragment.newInstance(bike.framenumber, bike.partialIMEI ?: "", typeName, bike.bikeTypeId), ImeiFragment.fragmentTag)
                        RegistrationFlow.FRAMENUMBER_ONLY -> show(FrameFragment.newInstance(bike.framenumber, bike.partialIMEI, typeName), "com.privalio.component.cylevel.fragment.FrameFragment")
                        else -> Unit
                    }
                }
            }
        }
    }

    private fun show(fragment: Fragment, tag: String) {
        // Skipped once the fragment is no longer added, since the lookup's callbacks can arrive
        // after the rider has left.
        if (isAdded) FragmentNavigator().replaceFragment(parentFragmentManager, R.id.register_frame, fragment, tag, true)
    }

    companion object {
        /**
         * An empty bundle is set, so arguments is not null for a fragment made by this factory.
         */
        fun newInstance() = FrameInputFragment().apply { arguments = Bundle() }
    }
}
