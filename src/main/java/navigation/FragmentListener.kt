package navigation

/** An alert screen's back button. */
interface FragmentListener {
    fun goBack()
}
