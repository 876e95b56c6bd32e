package util

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

class FragmentTransactionHelper {
    /** Shows [fragment] in [containerId] in place of what is there, on the back stack under [tag] if asked. */
    fun showFragment(manager: FragmentManager, containerId: Int, fragment: Fragment, tag: String, addToBackStack: Boolean) {
        manager.beginTransaction().replace(containerId, fragment, tag).apply {
            if (addToBackStack) addToBackStack(tag)
        }.commitAllowingStateLoss()
    }
}
