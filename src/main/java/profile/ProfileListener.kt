package profile

/** The form of the personal information screen. */
interface ProfileListener {
    fun submitChanges()
    fun refreshSaveButton()
    fun onEditDone()
}
