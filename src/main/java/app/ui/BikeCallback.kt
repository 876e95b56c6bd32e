package app.ui

/**
 * The navigation and card actions that the bike screens' layouts (toolbars, headers, cards)
 * call on their screen. A screen overrides the ones its layout offers; the others do nothing.
 */
interface BikeCallback {
    fun goBack() {}
    fun popBack() {}
    fun onClose() {}
    fun onCancel() {}
    fun onRetry() {}
    fun onBackRequested() {}
    fun onPromptRequested() {}
    fun onBikeCleared() {}
    fun onCaptureClicked() {}
    fun onCancelClicked() {}
}
