package component

/** The bottom button bar of the registration screens: its button, its secondary button and skip. */
interface ButtonBarListener {
    fun onSkipped()
    fun onSecondaryButtonClicked() {}
    fun onAcceptClicked() {}
}
