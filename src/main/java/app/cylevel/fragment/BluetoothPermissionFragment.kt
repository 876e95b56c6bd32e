/*
 * Guides the user through granting Bluetooth permissions and switching Bluetooth on, in one of two
 * modes taken from the arguments: Permission, which is also the default, or SwitchOn.
 * onViewCreated attaches a PermissionPresenter, reads the mode, asks the presenter to check
 * permissions and flags BLE onboarding; onResume draws the content for the mode. In Permission
 * mode, the accept button requests permissions until the presenter reports them granted, and after
 * that it checks whether Bluetooth is enabled. A disabled result pushes a SwitchOn instance and an
 * enabled one goes to searching. SwitchOn launches the system enable dialog.
 */
package app.cylevel.fragment

import analytics.Analytics
import analytics.AnalyticsEvent
import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import androidx.preference.PreferenceManager
import base.BaseFragment
import base.NavigateBackListener
import com.privalio.R
import com.privalio.activity.DashboardActivity
import com.privalio.activity.MainActivity
import component.ButtonBarListener
import contract.BluetoothPermissionView
import databinding.FragmentBluetoothPermissionBinding
import model.BluetoothPermissionType
import navigation.BikeRegisterNavigator
import presenter.PermissionPresenter
import util.FragmentTransactionHelper
import util.StyleUtils

class BluetoothPermissionFragment : BaseFragment<Any>(), BluetoothPermissionView, NavigateBackListener, ButtonBarListener {
    private var binding: FragmentBluetoothPermissionBinding? = null
    /**
     * Created together with the fragment and attached in onViewCreated, so it lives as long as the
     * fragment rather than its view.
     */
    private var bluetoothHelper: PermissionPresenter = PermissionPresenter()
    private var fragmentType: BluetoothPermissionType? = null
    private var shouldPopBack: Boolean = false
    /**
     * Both launchers are registered in property initializers, during construction, which meets the
     * Activity Result API rule that registration happens before the fragment is started.
     */
    private val permissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions(),
        ::onPermissionsResult,
    )
    private var enableBluetoothLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
        ::onEnableBluetoothResult,
    )

    private fun onPermissionsResult(resultMap: Map<String, Boolean>) {
        // Any denied permission ends here and the screen stays as it is. An empty map, as returned
        // for a cancelled request, ends here as well.
        if (resultMap.isEmpty() || resultMap.containsValue(false)) {
            return
        }
        // Reached only when every requested permission was granted; the presenter answers through
        // onBluetoothStateChecked.
        bluetoothHelper.checkBluetoothEnabled(requireContext())
    }

    private fun onEnableBluetoothResult(result: ActivityResult) {
        // Only RESULT_OK counts as switched on (the system returns it without data); anything
        // else leaves this screen unchanged.
        if (result.resultCode == Activity.RESULT_OK) {
            // This screen is popped on the next resume
            shouldPopBack = true
            BikeRegisterNavigator.showBluetoothSearching(this)
        }
    }

    /**
     * Flags that BLE onboarding is in progress, unless the screen is shown from the dashboard.
     */
    private fun markBleOnboarding() {
        if (activity is DashboardActivity) {
            return
        }
        val shp = PreferenceManager.getDefaultSharedPreferences(requireContext()).edit()
        // Written asynchronously by apply(); this code only ever sets the flag to true.
        shp.putBoolean("in_in_ble_onboarding", true).apply()
    }

    private fun updateContent() {
        // Runs on every resume: it rebinds the handler and the toolbar listener, then sets the
        // texts for the mode. A null type sets only the listeners.
        val b = binding ?: return

        b.setHandler(this)
        b.toolbar.setListener(this)
        when (fragmentType) {
            BluetoothPermissionType.Permission -> {
                b.setTitle(getString(R.string.bluetooth_search_title))
                b.header.description.text = StyleUtils.colorize(
                    getString(R.string.bluetooth_search_description),
                    ContextCompat.getColor(requireContext(), R.color.colorGreen),
                )
                b.setPrimaryButtonText(getString(R.string.bluetooth_permission_permission_accept_button_title))
                // Permission mode shows the static image and hides the animation. SwitchOn does
                // not change either visibility, so the layout defaults apply there.
                b.permissionImage.visibility = View.VISIBLE
                b.animationView.visibility = View.GONE
            }
            BluetoothPermissionType.SwitchOn -> {
                b.setTitle(getString(R.string.bluetooth_permission_switch_on_title))
                b.header.description.text = StyleUtils.colorize(
                    getString(R.string.bluetooth_permission_bluetooth_small_description),
                    ContextCompat.getColor(requireContext(), R.color.colorGreen),
                )
                b.setPrimaryButtonText(getString(R.string.bluetooth_permission_switch_on_accept_button_title))
                b.animationView.setAnimation(R.raw.bluetooth)
            }
            else -> {}
        }
    }

    override fun onPermissionChanged(granted: Boolean) {
        // The button text doubles as state. After this swap, onAcceptClicked no longer matches the
        // permission accept label, so it checks Bluetooth instead of asking for permissions again.
        if (granted && fragmentType == BluetoothPermissionType.Permission) {
            binding?.setPrimaryButtonText(getString(R.string.bluetooth_permission_accept_button_title))
        }
    }

    override fun onBackPressed() {
        if (CyleVelStartFragment.isFromDashboard()) {
            activity?.let { activity ->
                activity.supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            }
        } else {
            // The skip event is logged only on this path; the dashboard path logs nothing.
            Analytics.logEvent(AnalyticsEvent.BLUETOOTH_CONNECTION_SKIPPED)
            BikeRegisterNavigator.skipBluetoothSetup(this)
        }
    }

    override fun onNavigateBack(): Boolean {
        // Returning false in Permission mode outside the dashboard leaves the back action to the
        // caller. In every other case this screen pops an entry and plays the slide-out animation.
        if (fragmentType == BluetoothPermissionType.Permission && activity !is DashboardActivity) {
            return false
        }
        activity?.let {
            // Pops the parent fragment's child stack, so nothing is popped when there is no parent
            // fragment.
            parentFragment?.childFragmentManager?.popBackStack()

            it.overridePendingTransition(R.anim.slide_left_to_right, R.anim.exit_from_fullscreen)
        }
        return true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = FragmentBluetoothPermissionBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onDestroy() {
        super.onDestroy()
        bluetoothHelper.detachView()
    }

    override fun onSecondaryButtonClicked() {
        // The secondary button behaves exactly like back.
        onBackPressed()
    }

    override fun onSkipped() {
        // Not needed for this fragment.
    }

    override fun onBluetoothStateChecked(enabled: Boolean) {
        if (!enabled) {
            // A new SwitchOn instance is pushed on top. The container depends on the host:
            // fragment_container for MainActivity and second_dimming_container for any other
            // activity.
            val fragment = BluetoothPermissionFragment.newInstance(BluetoothPermissionType.SwitchOn)
            val container = if (activity is MainActivity) {
                R.id.fragment_container
            } else {
                R.id.second_dimming_container
            }
            FragmentTransactionHelper()
                .showFragment(
                    activity?.supportFragmentManager ?: return,
                    container,
                    fragment,
                    "com.privalio.component.cylevel.fragment.BluetoothPermissionFragment",
                    true,
                )
            return
        }
        BikeRegisterNavigator.showBluetoothSearching(this)
    }

    override fun onResume() {
        super.onResume()
        Analytics.trackScreen("dalteMex.bluetoothPermission")
        // Set after the enable dialog returned RESULT_OK. The pop is done here once the fragment
        // is resumed again, and the flag is cleared so that it pops only once.
        if (shouldPopBack) {
            parentFragment?.childFragmentManager?.popBackStack()
            shouldPopBack = false
        }
        updateContent()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bluetoothHelper.attachView(this)
        // A missing type falls back to Permission, and an unknown name makes valueOf throw
        // IllegalArgumentException.
        arguments?.getString(FRAGMENT_TYPE)?.let {
            fragmentType = BluetoothPermissionType.valueOf(it)
        } ?: run {
            fragmentType = BluetoothPermissionType.Permission
        }
        bluetoothHelper.checkPermissions(requireContext())

        // We are in BLE onboarding, so mark it
        markBleOnboarding()

        binding?.let { binding ->
            binding.bottomBar.setListener(this)
            // From the dashboard the bottom button uses R.string.ok; otherwise it uses the default
            // button text.
            val btnText = if (CyleVelStartFragment.isFromDashboard()) getString(
                R.string.ok,
            ) else getString(
                R.string.default_button_text,
            )
            binding.bottomBar.secondaryButton.visibility = View.GONE
            binding.bottomBar.setButtonText(btnText)
        }
    }

    override fun onAcceptClicked() {
        when (fragmentType) {
            BluetoothPermissionType.Permission -> {
                // Compares the text on screen with the original accept label to decide whether
                // permissions are still needed. If either string changes, or the label set in
                // onPermissionChanged changes, this branch changes too.
                if (binding?.getPrimaryButtonText() == getString(R.string.bluetooth_permission_permission_accept_button_title)) {
                    // Requests scan, connect and fine location in one request; onPermissionsResult
                    // continues only if all of them are granted.
                    permissionLauncher.launch(
                        arrayOf(
                            Manifest.permission.BLUETOOTH_SCAN,
                            Manifest.permission.BLUETOOTH_CONNECT,
                            Manifest.permission.ACCESS_FINE_LOCATION,
                        ),
                    )
                } else {
                    bluetoothHelper.checkBluetoothEnabled(requireContext())
                }
            }
            BluetoothPermissionType.SwitchOn -> {
                // The outcome arrives in onEnableBluetoothResult.
                val enableIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
                enableBluetoothLauncher.launch(enableIntent)
            }
            else -> {
                // Do nothing here
            }
        }
    }

    companion object {
        private const val FRAGMENT_TYPE = "fragment_type"

        fun newInstance(mType: BluetoothPermissionType): BluetoothPermissionFragment {
            val fragment = BluetoothPermissionFragment()
            fragment.arguments = Bundle().also {
                // The enum is stored by its name and restored with valueOf in onViewCreated.
                it.putString(FRAGMENT_TYPE, mType.toString())
            }
            return fragment
        }
    }
}
