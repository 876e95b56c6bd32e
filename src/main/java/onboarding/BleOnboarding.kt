package onboarding

import androidx.fragment.app.FragmentActivity
import com.privalio.R
import com.privalio.activity.MainActivity
import cylevel.BikeRegistrationFragment
import preferences.PreferencesProvider

/**
 * The Bluetooth onboarding that was under way when the app last closed (the registration's
 * permission screen marks it, key in_in_ble_onboarding): the start goes on with it once, in the
 * registration flow opened from the onboarding.
 */
object BleOnboarding {
    fun FragmentActivity.continueBleOnboarding() {
        PreferencesProvider.getPreferences(this).edit().putBoolean("in_in_ble_onboarding", false).apply()
        val container = if (this is MainActivity) R.id.container else R.id.fragment
        supportFragmentManager.beginTransaction()
            .replace(container, BikeRegistrationFragment.newInstance(isFirstRun = false, isFromOnboarding = true))
            .addToBackStack("com.privalio.component.cylevel.activity.BikeRegistrationFragment")
            .commitAllowingStateLoss()
    }
}
