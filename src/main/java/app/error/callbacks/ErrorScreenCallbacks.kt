package app.error.callbacks

/** The close button and the delete-request link of the error screen. */
interface ErrorScreenCallbacks {
    fun onCloseClick()
    fun openCustomWebView()
}
