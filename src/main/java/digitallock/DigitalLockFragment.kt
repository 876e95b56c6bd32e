package digitallock

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.bike.presenter.BikeStatePresenter
import app.level.LevelUtil
import app.store.AppStore
import base.BaseFragment
import bikeview.BikeStateView
import com.privalio.R
import com.privalio.ctkit.sdk.data.BikeFeatures

/**
 * The digital lock of the selected bike: whether it is locked, and the button that locks or unlocks
 * it, enabled as the bike's features and subscription allow.
 */
class DigitalLockFragment : BaseFragment<Any>(), BikeStateView {

    private val statePresenter = BikeStatePresenter()
    private var root: View? = null

    companion object {
        fun newInstance() = DigitalLockFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.digital_lock, container, false).also { root = it }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        LevelUtil.setupLevel(view, activity)
        view.findViewById<TextView>(R.id.lock_bike_name).text = AppStore.instance.state.bikeState.bike?.name
        view.findViewById<View>(R.id.lock_back).setOnClickListener { parentFragmentManager.popBackStack() }
        statePresenter.attach(this)
    }

    override fun onDestroyView() {
        statePresenter.detachView()
        root = null
        super.onDestroyView()
    }

    override fun showFeatures(features: BikeFeatures) {
    }

    override fun setDigitalLockLocked(locked: Boolean) {
        val view = root ?: return
        view.findViewById<TextView>(R.id.lock_state).setText(if (locked) R.string.digital_lock_locked else R.string.digital_lock_unlocked)
        view.findViewById<TextView>(R.id.lock_toggle).setText(if (locked) R.string.digital_lock_unlock else R.string.digital_lock_lock)
        view.findViewById<View>(R.id.lock_error).visibility = View.GONE
    }

    override fun setLockEnabled(enabled: Boolean) {
        root?.findViewById<View>(R.id.lock_toggle)?.isEnabled = enabled
    }

    override fun onError(error: Throwable) {
        root?.findViewById<View>(R.id.lock_error)?.visibility = View.VISIBLE
    }
}
