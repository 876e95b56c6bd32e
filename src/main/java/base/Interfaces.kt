package base

/** A screen that takes the back press itself (the activities ask the top screen first). */
interface BackPressHandler {
    fun onBackPressed()

    /** Handles back; true when it was handled. */
    fun handleBackPress(): Boolean {
        onBackPressed()
        return true
    }
}

/** A screen of the registration flow whose back button may be taken over. */
interface NavigateBackListener {
    /** True when the screen handled back itself. */
    fun onNavigateBack(): Boolean = false

    fun onNavigateBackRequested() {
    }
}

/** A dashboard screen that takes the back press. */
interface BikeDetailFragmentBack {
    fun handleBackPressed()
}

/** The dashboard activity's side of its screens. */
interface ActivityCallbacks {
    /** A screen was opened over the dashboard: the bike refresh starts its period again. */
    fun restartBikeRefreshTimer()
}

interface ButtonClickListener {
    fun onActionClicked(buttonTag: String)
}

/** The theft-help screen's actions. */
interface ScreenCallbacks {
    fun resetState()
    fun onPrimaryAction()
    fun prepareShare()
}

/** The ride summary's actions. */
interface RecapListener {
    fun onCancelled()
    fun onOpenDetails()
    fun onDeleteRide()
    fun showRecapLoading()
    fun hideRecapLoading()
    fun onTitleCommitted()
}

interface LoadingListener {
    fun hideRecapLoading()
}

/** The emergency-contact screen's actions. */
interface ContactCallback {
    fun onNextClick()
    fun onSelfContactToggled()
    fun onHeaderAction()
    fun onInviteClick()
    fun onAddContactClick()
    fun onDoneClick()
    fun onContactSelected(item: com.privalio.ctkit.sdk.data.InviteModel?)
    fun onCancelClick()
}
