/*
 * Builds one radio button per bike from the store's bike state when the view is created, checking
 * the selected bike. The list is not rebuilt if the store changes while it is shown.
 */
package bikeswitch

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import app.action.BikeSetAction
import app.level.LevelUtil
import app.store.AppStore
import base.BaseFragment
import com.privalio.R

/**
 * The user's bikes, the selected one checked; choosing another selects it (BikeSetAction: the
 * choice is kept and the bike's data is loaded) and closes the list.
 */
class BikeSwitchFragment : BaseFragment<Any>() {

    companion object {
        fun newInstance() = BikeSwitchFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.bike_switch, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        LevelUtil.setupLevel(view, activity)
        // Back leaves without changing the selection.
        view.findViewById<View>(R.id.switch_back).setOnClickListener { parentFragmentManager.popBackStack() }
        val group = view.findViewById<RadioGroup>(R.id.switch_list)
        val state = AppStore.instance.state.bikeState
        state.bikes.forEach { bike ->
            val button = RadioButton(requireContext())
            button.text = bike.name
            group.addView(button)
            // With no bike selected, no button is checked.
            button.isChecked = bike.id == state.bike?.id
            button.setOnClickListener {
                // Compares with the store's selection at click time, not the state read above, so
                // choosing the current bike again dispatches nothing. The list closes either way.
                if (bike.id != AppStore.instance.state.bikeState.bike?.id) AppStore.instance.dispatch(BikeSetAction(bike))
                parentFragmentManager.popBackStack()
            }
        }
    }
}
