/*
 * Shows the outcome of an unsuccessful bike search, chosen by a BluetoothSearchResult name in the
 * arguments. onViewCreated attaches a PermissionProcess, decodes the result and calls updateState.
 * updateState first sets the shared texts, then uses showState to set, per case, the animation,
 * card title, description, screen title and secondary button label. The secondary button's label
 * decides what it does when pressed. onRetrySearch goes back to the searching screen by popping
 * the parent's child back stack.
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
import com.privalio.R
import component.ButtonBarListener
import contract.BluetoothSearchResultView
import contract.SearchResultActions
import databinding.FragmentBluetoothSearchResultBinding
import helper.ScreenLauncher
import model.BluetoothSearchResult
import navigation.BikeRegisterNavigator
import presenter.PermissionProcess
import util.StyleUtils

class BluetoothSearchResultFragment : BaseFragment<Any>(), BluetoothSearchResultView, ButtonBarListener, SearchResultActions {
    private var binding: FragmentBluetoothSearchResultBinding? = null
    private var searchResult: BluetoothSearchResult? = null
    private var bluetoothHelper: PermissionProcess = PermissionProcess()

    private fun showState(animationId: Int, titleStringId: Int?, descriptionStringId: Int) {
        // Skips everything when the view is not inflated.
        val binding = binding ?: return
        with(binding) {
            animationView.setAnimation(animationId)
            // With a null title id the card's title section is left as the layout has it; only a
            // given title makes that section visible.
            titleStringId?.let {
                infoCard.setTitle(getString(it))
                infoCard.titleSection.container.visibility = View.VISIBLE
            }
            infoCard.description.text = StyleUtils.colorize(
                getString(descriptionStringId),
                ContextCompat.getColor(requireContext(), R.color.colorGreen),
            )
        }
    }

    private fun updateState() {
        val b = binding ?: return

        b.setHandler(this)
        b.toolbar.setListener(this)
        b.infoCard.setSubtitle(getString(R.string.help_card_contact_title))
        b.setPrimaryButtonText(getString(R.string.bluetooth_result_ok_button))
        // NoBike and StillNoBikesFound differ only in the screen title. A null result falls to the
        // else branch, which shows no card title.
        when (searchResult) {
            BluetoothSearchResult.NoBike -> {
                showState(R.raw.lost_bike, R.string.bluetooth_denied_title, R.string.bluetooth_denied_description)
                b.setTitle(getString(R.string.bluetooth_result_not_found_title))
                b.setSecondaryButtonText(getString(R.string.bluetooth_result_still_not_found_button))
            }
            BluetoothSearchResult.StillNoBikesFound -> {
                showState(R.raw.lost_bike, R.string.bluetooth_denied_title, R.string.bluetooth_denied_description)
                b.setTitle(getString(R.string.bluetooth_result_still_not_found_title))
                b.setSecondaryButtonText(getString(R.string.bluetooth_result_still_not_found_button))
            }
            BluetoothSearchResult.ManyBikes -> {
                showState(R.raw.many_bikes, R.string.bike_scan_many_title, R.string.bike_scan_many_description)
                b.setTitle(getString(R.string.bluetooth_result_many_bikes_title))
                b.setSecondaryButtonText(getString(R.string.bluetooth_result_many_bikes_button))
            }
            else -> {
                showState(R.raw.lost_bike, null, R.string.bluetooth_denied_description)
                b.setTitle(getString(R.string.bluetooth_result_denied_title))
                b.setSecondaryButtonText(getString(R.string.bluetooth_result_still_not_found_button))
            }
        }
    }

    override fun onBackPressed() {
        if (CyleVelStartFragment.isFromDashboard()) {
            activity?.let { activity ->
                activity.supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            }
        } else {
            BikeRegisterNavigator.skipBluetoothSetup(this)
        }
    }

    override fun onSecondaryButtonClicked() {
        // The still-not-found label is set for NoBike, StillNoBikesFound and the fallback case,
        // and with it the button calls ScreenLauncher with 3. With any other label, as for
        // ManyBikes, the flow continues without Bluetooth and passes false.
        if (binding != null && binding?.getSecondaryButtonText() == getString(R.string.bluetooth_result_still_not_found_button)) {
            ScreenLauncher.show(requireActivity(), R.id.container, 3)
            return
        }
        BikeRegisterNavigator.continueWithoutBluetooth(this, false)
    }

    override fun onResume() {
        super.onResume()
        Analytics.trackScreen("dalteMex.bluetoothError")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = FragmentBluetoothSearchResultBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onDestroy() {
        super.onDestroy()
        bluetoothHelper.detachView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bluetoothHelper.attachView(this)
        // A missing argument leaves searchResult null, which updateState shows as the fallback
        // case; an unknown name throws.
        searchResult = arguments?.getString(FRAGMENT_TYPE)?.run { BluetoothSearchResult.valueOf(this) }
        updateState()

        binding?.let {
            it.bottomBar.setListener(this)
            val btnText = if (CyleVelStartFragment.isFromDashboard()) getString(
                R.string.ok,
            ) else getString(
                R.string.default_button_text,
            )
            it.bottomBar.setButtonText(btnText)
            // Only the bottom bar's primary button remains visible.
            it.bottomBar.secondaryButton.visibility = View.GONE
        }
    }

    companion object {
        private const val FRAGMENT_TYPE = "fragment_type"

        fun newInstance(searchResult: BluetoothSearchResult): BluetoothSearchResultFragment {
            return BluetoothSearchResultFragment().also {
                it.arguments = Bundle().also {
                    it.putString(FRAGMENT_TYPE, searchResult.toString())
                }
            }
        }
    }

    override fun onSkipped() {
    }

    override fun onRetrySearch() {
        // Pops back to the entry named after BluetoothSearchingFragment. Flags 0 keep that entry,
        // so it becomes the top of the stack. If no entry has that name, or there is no parent
        // fragment, nothing is popped.
        parentFragment?.childFragmentManager
            ?.popBackStack(
                "com.privalio.component.cylevel.fragment.BluetoothSearchingFragment",
                0,
            )
    }
}
