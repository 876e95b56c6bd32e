package invite

/** The share screen's controls: close, copy and share the link, remove it or load it again. */
interface BikeListener {
    fun onCloseClicked()
    fun copyLink(): Boolean
    fun shareInvitation()
    fun onShare()
    fun onUnshare()
    fun onReset()
}
