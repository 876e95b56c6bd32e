/*
 * Shows the selected bike's name and lock state through two presenters. BikeStatePresenter calls
 * showBike, and LockPresenter calls setDigitalLock or setDigitalLockLocked, setLockEnabled and
 * onError. The root view is kept from onCreateView until onDestroyView, and every callback looks
 * its views up through it. Callbacks arriving after the view is gone therefore do nothing. The
 * toggle asks LockPresenter for the opposite of the last state it reported.
 */
package digitallock

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.bike.presenter.BikeStatePresenter
import app.bike.presenter.LockPresenter
import app.bike.view.LockView
import app.level.LevelUtil
import app.store.AppStore
import base.BaseFragment
import bikeview.BikeStateView
import com.privalio.R
import com.privalio.ctkit.sdk.data.Bike
import com.privalio.ctkit.sdk.data.BikeFeatures

/**
 * The digital lock of the selected bike: whether it is locked, and the button that locks or unlocks
 * it, enabled as the bike's features and subscription allow.
 */
class DigitalLockFragment : BaseFragment<Any>(), BikeStateView, LockView {

    private val statePresenter = BikeStatePresenter()
    private var lockPresenter: LockPresenter? = null
    private var root: View? = null
    /**
     * Changes only when the presenter reports a state, so a toggle tap before any report asks to
     * lock.
     */
    private var locked = false

    companion object {
        fun newInstance() = DigitalLockFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.digital_lock, container, false).also { root = it }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        LevelUtil.setupLevel(view, activity)
        // The name is first taken from the store's selected bike, then replaced whenever showBike
        // is called.
        view.findViewById<TextView>(R.id.lock_bike_name).text = AppStore.instance.state.bikeState.bike?.name
        view.findViewById<View>(R.id.lock_back).setOnClickListener { parentFragmentManager.popBackStack() }
        // Sends the opposite of the last reported state and leaves the text unchanged; the views
        // change only when the presenter calls back.
        view.findViewById<View>(R.id.lock_toggle).setOnClickListener { lockPresenter?.setDigitalLock(!locked) }
        statePresenter.attach(this)
        // Made with the view: it takes the bike selected at that moment.
        lockPresenter = LockPresenter().also { it.attach(this) }
    }

    override fun onDestroyView() {
        statePresenter.detachView()
        lockPresenter?.detachView()
        // Clearing root makes later callbacks skip the views of a destroyed layout.
        root = null
        super.onDestroyView()
    }

    override fun showFeatures(features: BikeFeatures) {
    }

    override fun showBike(bike: Bike) {
        root?.findViewById<TextView>(R.id.lock_bike_name)?.text = bike.name
    }

    override fun setDigitalLock(locked: Boolean) = setDigitalLockLocked(locked)

    override fun setDigitalLockLocked(locked: Boolean) {
        this.locked = locked
        val view = root ?: return
        // Both texts follow the reported state. Example: locked = true shows the locked state and
        // offers "unlock" on the button.
        view.findViewById<TextView>(R.id.lock_state).setText(if (locked) R.string.digital_lock_locked else R.string.digital_lock_unlocked)
        view.findViewById<TextView>(R.id.lock_toggle).setText(if (locked) R.string.digital_lock_unlock else R.string.digital_lock_lock)
        // A successful state report hides any error shown earlier by onError.
        view.findViewById<View>(R.id.lock_error).visibility = View.GONE
    }

    override fun setLockEnabled(enabled: Boolean) {
        root?.findViewById<View>(R.id.lock_toggle)?.isEnabled = enabled
    }

    override fun onError(error: Throwable) {
        root?.findViewById<View>(R.id.lock_error)?.visibility = View.VISIBLE
    }
}
