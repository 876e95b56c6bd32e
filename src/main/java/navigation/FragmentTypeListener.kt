package navigation

import model.FragmentType

/** Told which dashboard tab is shown. */
interface FragmentTypeListener {
    fun onFragmentTypeChanged(fragmentType: FragmentType)
}
