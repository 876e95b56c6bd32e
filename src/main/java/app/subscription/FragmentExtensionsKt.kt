package app.subscription

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

/**
 *  Convenience method for fragment manager changes
 */
fun FragmentManager?.replaceFragment(
    containerViewId: Int,
    fragment: Fragment,
    tag: String
) {
    // Handle a fragment already registered under the same tag first
    this?.findFragmentByTag(tag)?.apply {
        // A null manager makes the whole call a no-op. The fragment that already has the tag is
        // handled in its own transaction before the new one.
        this@replaceFragment.beginTransaction()
            .remove(this)
            .commitNow()
    }

    this?.beginTransaction()?.replace(containerViewId, fragment, tag)?.commitAllowingStateLoss()
}
