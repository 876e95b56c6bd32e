package contract

/** The Bluetooth permission screen: told when the permissions and the adapter were checked. */
interface BluetoothPermissionView {
    fun onPermissionChanged(granted: Boolean)
    fun onBluetoothStateChecked(enabled: Boolean)
}


/** The search result screen. */
interface BluetoothSearchResultView : BluetoothPermissionView {
    override fun onPermissionChanged(granted: Boolean) {}
    override fun onBluetoothStateChecked(enabled: Boolean) {}
}

/** The actions of the search result screen's card. */
interface SearchResultActions {
    fun onRetrySearch()
}

/**
 * The bike search screen as the onboarding presenter drives it: none found, many found, or the
 * one bike linked (the screen moves on to the connect step).
 */
interface BluetoothSearchingView : app.view.BleOnboardingView, base.NavigateBackListener {
    fun onManyBikesFound()
    fun onNoBikesFound()
    fun onTimeout()
    override fun showNoDevices() = onNoBikesFound()
    override fun showMultipleDevices() = onManyBikesFound()
    override fun showConnected() = onNavigateBackRequested()
}
