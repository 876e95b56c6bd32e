package app.geofence.contract

/** The geofence editor's buttons: save, cancel, delete, back and the contact card. */
interface GeofenceDetailContract {
    fun onSaveClicked()
    fun onCancelClicked()
    fun onDeleteClicked()
    fun popBackStack()
    fun onContactClicked()
}
