package listener

import app.listener.RideEditListener

/** The ride details' actions: place (reload), info, edit and warning. */
interface RideActionListener : RideEditListener {
    fun onLocationSelected(rideId: Int)
    fun onDeleteRide()
    fun onCancelled()
    fun onWarningClicked()

    /** A saved ride is loaded again. */
    override fun onRideSaved(rideId: Int) = onLocationSelected(rideId)
}

/** The ride's name changed or its editing ended. */
interface TitleListener : RideEditListener {
    fun onNameChanged(newName: String)
    fun onTitleCommitted()

    override fun onRideRenamed(name: String) = onNameChanged(name)
}
