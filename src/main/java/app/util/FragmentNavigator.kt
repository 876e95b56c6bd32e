package app.util

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

/** Puts fragments into containers: replaced in place, or opened on top of the current screen. */
class FragmentNavigator {

    /** Replaces the container's content with [fragment]; on the back stack under [tag] if asked. */
    fun replaceFragment(manager: FragmentManager, containerId: Int, fragment: Fragment, tag: String, addToBackStack: Boolean) {
        manager.beginTransaction().replace(containerId, fragment, tag).apply {
            if (addToBackStack) addToBackStack(tag)
        }.commitAllowingStateLoss()
    }

    companion object {
        /**
         * Opens [fragment] on top of the container's screen, which stays underneath; Back closes
         * it. [requestCode] names the request for the caller; the opened page returns no result.
         */
        fun openFragment(activity: FragmentActivity, fragment: Fragment, tag: String, requestCode: Int, containerId: Int) {
            activity.supportFragmentManager.beginTransaction()
                .add(containerId, fragment, tag)
                .addToBackStack(tag)
                .commitAllowingStateLoss()
        }
    }
}
