package contract

/** The bike edit screen's buttons: save, discard, the photo and the header's close. */
interface BikeDetailsListener {
    fun saveBike()
    fun onPhotoRemoveClick()
    fun onCloseClick()
}

/** The photo sheet: camera or gallery. */
interface BikeDetailsActions {
    fun showImageOptions()
    fun requestCameraPermission()
    fun requestGalleryPermission()
    /** The photo to save with the bike. */
    fun setImagePath(imageUrl: String)
}

/** A tapped info row (frame number, IMEI ...): its value is copied. */
interface BikeInfoListener {
    fun openLink(data: String): Boolean
}
