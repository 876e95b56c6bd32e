package main

import navigation.FragmentTypeListener

/** The dashboard's host of tab screens: the one screen told which tab is shown. */
object NavigationHost {
    private var listener: FragmentTypeListener? = null

    fun setFragmentTypeListener(listener: FragmentTypeListener?) {
        this.listener = listener
    }
}
