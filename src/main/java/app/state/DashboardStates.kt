package app.state

/** The phone's connection, as the dashboard reads it from the state. */
data class NetworkState(val isOffline: Boolean)

/** A message for the rider: the last session error's. */
data class DialogState(val message: String?) {
    val isVisible: Boolean get() = message != null
}
