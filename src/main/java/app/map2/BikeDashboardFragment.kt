/*
 * Shows the selected bike's dashboard from AppStore, and is fed afterwards by two presenters
 * through the BikeStateView and BatteryStatsView callbacks. The root field gates every callback:
 * it is set in onCreateView and cleared in onDestroyView, so presenter results that arrive without
 * a view do nothing. onViewCreated wires the buttons and adds the map child fragment, then records
 * the fragment for get(). It then attaches the presenters and asks the store to refresh the
 * selected bike. onDestroyView detaches both presenters before dropping the root.
 */
package app.map2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.action.RefreshBikeAction
import app.bike.presenter.BatteryStatsPresenter
import app.bike.presenter.BikeStatePresenter
import app.level.LevelUtil
import app.store.AppStore
import base.BaseFragment
import batteryview.BatteryStatsView
import bikeview.BikeStateView
import com.privalio.R
import com.privalio.ctkit.sdk.data.BikeFeatures
import com.privalio.ctkit.sdk.data.CTBatteryStatisticsModel
import com.privalio.ctkit.sdk.data.CTCurrentBatteryStateModel
import digitallock.DigitalLockFragment
import app.bike.ui.BikeDetailsFragment

/**
 * The devices tab: the bike's map (BikeLocationFragment) under the selected bike's card with its
 * lock state and battery (charge, temperature, voltage, the readings of the last hour or day); the
 * bike's edit screen opens from here, and the digital lock when the bike has one.
 */
class BikeDashboardFragment : BaseFragment<Any>(), BikeStateView, BatteryStatsView {

    /**
     * Made once with the fragment and reused across view recreations. It is attached in each
     * onViewCreated and detached in each onDestroyView.
     */
    private val statePresenter = BikeStatePresenter()
    /**
     * Replaced by a new presenter on each onViewCreated. The button listeners use a safe call, so
     * a click with no presenter does nothing.
     */
    private var batteryPresenter: BatteryStatsPresenter? = null
    /**
     * Non-null only between onCreateView and onDestroyView. Each view callback checks it before
     * touching views.
     */
    private var root: View? = null

    companion object {
        /**
         * A weak reference, so the companion does not keep the fragment alive. It is never cleared
         * on destroy, which is why get() also requires a non-null root.
         */
        private var shown: java.lang.ref.WeakReference<BikeDashboardFragment>? = null

        fun newInstance() = BikeDashboardFragment()

        /** The devices tab while its view exists (the bike edit refreshes it after a save). */
        fun get(): BikeDashboardFragment? = shown?.get()?.takeIf { it.root != null }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.bike_dashboard, container, false).also { root = it }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Shows the stored name at once; showBike replaces it when the presenter or a saved edit
        // reports the bike. No selected bike leaves the text null.
        text(R.id.bike_name).text = AppStore.instance.state.bikeState.bike?.name
        view.findViewById<View>(R.id.digital_lock_button).setOnClickListener {
            LevelUtil.showFragment(requireActivity(), DigitalLockFragment.newInstance(), "com.privalio.DigitalLockFragment")
        }
        view.findViewById<View>(R.id.edit_bike_button).setOnClickListener {
            LevelUtil.showFragment(requireActivity(), BikeDetailsFragment.newInstance(), "com.privalio.BikeDetailsFragment")
        }
        // The bike's surroundings: the phone's last location and the range on a map.
        if (childFragmentManager.findFragmentById(R.id.bike_location_container) == null) {
            // The null check above stops a recreated view from adding a second map fragment,
            // because the child fragment manager restores the existing one.
            childFragmentManager.beginTransaction().replace(R.id.bike_location_container, BikeLocationFragment.create()).commit()
        }
        // true asks for the last hour's readings and false (next line) for the last day's.
        view.findViewById<View>(R.id.battery_hour_button).setOnClickListener { batteryPresenter?.requestStatistics(true) }
        view.findViewById<View>(R.id.battery_day_button).setOnClickListener { batteryPresenter?.requestStatistics(false) }
        // Recorded only now that root is set, so get() can return this fragment.
        shown = java.lang.ref.WeakReference(this)
        statePresenter.attach(this)
        // Made here, after the bike is selected: it takes the selected bike when it is made.
        batteryPresenter = BatteryStatsPresenter().also { it.attach(this) }
        // Refreshes the selected bike by id; when no bike is selected, nothing is dispatched.
        AppStore.instance.state.bikeState.bike?.let { AppStore.instance.dispatch(RefreshBikeAction(it.id)) }
    }

    override fun onResume() {
        super.onResume()
        // Brings back the card that hideBikeDashboard hid.
        root?.findViewById<View>(R.id.dashboard_card)?.visibility = View.VISIBLE
    }

    override fun onDestroyView() {
        // Presenters are detached first, so they stop calling back before root is cleared.
        statePresenter.detachView()
        batteryPresenter?.detachView()
        // From here on, late callbacks return early.
        root = null
        super.onDestroyView()
    }

    /** Shows the bike as saved (its new name). */
    fun refreshBike(bike: com.privalio.ctkit.sdk.data.Bike) = showBike(bike)

    /** The bike's card gives way while the bike's location screen is paused over it. */
    fun hideBikeDashboard() {
        root?.findViewById<View>(R.id.dashboard_card)?.visibility = View.GONE
    }

    /**
     * Uses !!, so every caller must have checked root first.
     */
    private fun text(id: Int): TextView = root!!.findViewById(id)

    override fun showFeatures(features: BikeFeatures) {
        root ?: return
        // digitalLock is nullable; null counts as no lock and hides the button.
        root!!.findViewById<View>(R.id.digital_lock_button).visibility = if (features.digitalLock == true) View.VISIBLE else View.GONE
    }

    override fun setDigitalLockLocked(locked: Boolean) {
        root ?: return
        text(R.id.bike_lock_state).apply {
            visibility = View.VISIBLE
            // The lock label is made visible on the first report, then keeps switching its text.
            setText(if (locked) R.string.digital_lock_locked else R.string.digital_lock_unlocked)
        }
    }

    override fun setLockEnabled(enabled: Boolean) {
        // Safe calls make this a no-op when there is no view.
        root?.findViewById<View>(R.id.digital_lock_button)?.isEnabled = enabled
    }

    override fun onError(error: Throwable) {
        root ?: return
        // The throwable is not shown; any error gives the same message.
        text(R.id.bike_error).apply { visibility = View.VISIBLE; setText(R.string.devices_error) }
    }

    override fun showBike(bike: com.privalio.ctkit.sdk.data.Bike) {
        root?.let { text(R.id.bike_name).text = bike.name }
    }

    override fun showStatistics(statistics: List<CTBatteryStatisticsModel>) {
        root ?: return
        // Readings without a percentage are dropped. For example, 40, null and 80 give levels [40,
        // 80], shown as count 2, min 40 and max 80.
        val levels = statistics.mapNotNull { it.batteryPercentage }
        text(R.id.battery_readings).apply {
            // When no reading has a percentage, the row is hidden, and min() and max(), which
            // throw on an empty list, are never reached.
            visibility = if (levels.isEmpty()) View.GONE else View.VISIBLE
            if (levels.isNotEmpty()) text = getString(R.string.battery_readings, levels.size, levels.min(), levels.max())
        }
    }

    override fun showCurrentBatteryState(state: CTCurrentBatteryStateModel) {
        root ?: return
        // A null charging flag counts as not charging.
        text(R.id.battery_charging).visibility = if (state.charging == true) View.VISIBLE else View.GONE
        text(R.id.battery_charging).setText(R.string.battery_charging)
    }

    override fun showChargeLevel(level: Int) {
        root?.let { text(R.id.battery_level).text = getString(R.string.battery_level, level) }
    }

    override fun showTemperature(temperature: Int) {
        root?.let { text(R.id.battery_temperature).text = getString(R.string.battery_temperature, temperature) }
    }

    override fun showVoltage(voltage: Int) {
        // Divides by 1000.0 before formatting; for example, 36500 is shown as 36.5.
        root?.let { text(R.id.battery_voltage).text = getString(R.string.battery_voltage, voltage / 1000.0) }
    }
}
