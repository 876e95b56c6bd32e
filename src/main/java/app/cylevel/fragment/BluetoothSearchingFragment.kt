/*
 * Runs the Bluetooth bike search while the screen is in the foreground. Each onResume creates a
 * new BluetoothSearchPresenter, attaches it and starts a search, and onPause detaches it. The
 * presenter's callbacks end the search: finding many bikes or none opens the result screen, and a
 * timeout pops the activity back stack. A count of no-bike outcomes, kept for the life of the
 * fragment, decides between the first and the repeated no-bike result.
 */
package app.cylevel.fragment

import analytics.Analytics
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import base.BaseFragment
import base.NavigateBackListener
import com.privalio.R
import component.ButtonBarListener
import contract.BluetoothSearchingView
import databinding.FragmentBluetoothSearchingBinding
import model.BluetoothSearchResult
import navigation.BikeRegisterNavigator
import presenter.BluetoothSearchPresenter

class BluetoothSearchingFragment : BaseFragment<Any>(), BluetoothSearchingView, NavigateBackListener, ButtonBarListener {
    private var searchHelper: BluetoothSearchPresenter? = null
    private var binding: FragmentBluetoothSearchingBinding? = null
    /**
     * Counts the onNoBikesFound calls on this instance. It is kept in neither the arguments nor
     * the saved state, so a new instance starts at 0.
     */
    private var noBikeCount: Int = 0

    override fun onBackPressed() {
        if (CyleVelStartFragment.isFromDashboard()) {
            activity?.let { activity ->
                activity.supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            }
        } else {
            BikeRegisterNavigator.skipBluetoothSetup(this)
        }
    }

    override fun onManyBikesFound() {
        searchHelper?.stopSearch()
        BikeRegisterNavigator.showSearchResult(this, BluetoothSearchResult.ManyBikes)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = FragmentBluetoothSearchingBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onNavigateBackRequested() {
        // Moves on to the connect screen rather than going back.
        BikeRegisterNavigator.showConnectBike(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        searchHelper?.detachView()
    }

    override fun onPause() {
        super.onPause()
        searchHelper?.detachView()
    }

    override fun onTimeout() {
        searchHelper?.stopSearch()
        activity?.supportFragmentManager?.popBackStack()
    }

    override fun onResume() {
        super.onResume()
        Analytics.trackScreen("dalteMex.searchBluetoothBike")
        // Each resume replaces the previous presenter reference, which onPause has already
        // detached.
        searchHelper = BluetoothSearchPresenter().also { it.attachView(this) }
        searchHelper?.startSearch()
    }

    override fun onNoBikesFound() {
        searchHelper?.stopSearch()
        // Example: on the first call the count is 0, so NoBike is shown and the count becomes 1. A
        // later call, for instance after onRetrySearch returns here, shows StillNoBikesFound.
        val state = if (noBikeCount > 0) {
            BluetoothSearchResult.StillNoBikesFound
        } else {
            BluetoothSearchResult.NoBike
        }
        BikeRegisterNavigator.showSearchResult(this, state)
        // Raised after navigating, so the check above counts only earlier results.
        noBikeCount++
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding?.let {
            it.setHandler(this)
            it.setTitle(getString(R.string.bluetooth_start_search_title))
            it.header.description.text = getString(R.string.bluetooth_search_subtitle)
            it.animationView.setAnimation(R.raw.scanning)
            it.bottomBar.setListener(this)
            val btnText = if (CyleVelStartFragment.isFromDashboard()) getString(
                R.string.ok,
            ) else getString(
                R.string.default_button_text,
            )
            it.bottomBar.setButtonText(btnText)
            it.bottomBar.secondaryButton.visibility = View.GONE
        }
    }

    companion object {
        fun newInstance(): BluetoothSearchingFragment {
            return BluetoothSearchingFragment().also {
                it.arguments = Bundle()
            }
        }
    }

    override fun onSkipped() {
    }

    override fun onNavigateBack(): Boolean {
        // Pops the activity back stack first and then stops the search; the back action is always
        // reported as handled.
        requireActivity().supportFragmentManager.popBackStack()
        searchHelper?.stopSearch()
        return true
    }
}
