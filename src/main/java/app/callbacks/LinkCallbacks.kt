package app.callbacks

/** Opens the police report site of the phone's country. */
interface LinkCallbacks {
    fun openCountryLink()
}
