/*
 * Tells the rider that the bike with the given frame number belongs to another account.
 * newInstance packs both values into the arguments, and onViewCreated reads them back into the
 * message and wires the back and close buttons.
 */
package bikeinuse

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.cylevel.fragment.showEntry
import app.subscription.AppHelper
import base.BaseFragment
import com.privalio.R

/** The bike found by its code is registered to another account ([longitude] is that account's e-mail). */
class BikeInUseFragment : BaseFragment<Any>() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.register_entry, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.entry_back).setOnClickListener { parentFragmentManager.popBackStack() }
        // Without arguments, both values reach the message as null. The close action ends the flow
        // in the container rather than popping one screen.
        view.showEntry(getString(R.string.register_bike_in_use_title),
            getString(R.string.register_bike_in_use_text, arguments?.getString("frame_number"), arguments?.getString("email")),
            getString(R.string.register_close)) { AppHelper.closeFlow(requireActivity(), R.id.container) }
    }

    companion object {
        fun newInstance(longitude: String?, frameNumber: String) = BikeInUseFragment().apply {
            arguments = Bundle().apply {
                // These keys must match the ones read in onViewCreated.
                putString("email", longitude)
                putString("frame_number", frameNumber)
            }
        }
    }
}
