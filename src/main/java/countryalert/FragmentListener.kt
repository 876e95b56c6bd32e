package countryalert

/** The confirm button of the country alert. */
interface FragmentListener {
    fun onConfirmClicked()
}
