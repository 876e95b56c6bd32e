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

/** The connect step: the bike counts as connected once location services are on and the link is up. */
interface BikeConnectView : app.bike.LocationStatusView {
    fun onBikeConnected(connected: Boolean?)
    fun onLocationCheckRequested()
    override fun showLocationEnabled(enabled: Boolean) = onBikeConnected(enabled && app.ble.BleOnboardingService.isConnected())
}

/** The bike photo step (BikeImageFragment): the bike it is for, and its two ways on. */
interface BikeImageView {
    fun setBike(bike: com.privalio.ctkit.sdk.data.Bike?)
    fun onTakePicture()
    fun onSkipPicture()
}

/** Where the camera screen hands the photo: its address (uploaded) or its file path (picked). */
interface PhotoCallback {
    fun onImageUrl(imageUrl: String)
}

/** The camera screen: its shutter, and the photo upload's outcome (presenter.Uploader). */
interface CameraListener {
    fun prepareImageCapture()
    fun onError(obj: Any)
    fun onUploadSuccess(uploadedFile: com.privalio.ctkit.sdk.data.UploadedFile)
}

/** The bike profile (DalteMexFragment): its save button, and the saved bike. */
interface BikeCreateListener {
    fun saveBike()
    fun onBikeCreated(bike: com.privalio.ctkit.sdk.data.Bike)
}
