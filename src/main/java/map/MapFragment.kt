package map

/**
 * A dashboard screen with a map that takes the window's focus back (DashboardActivity hands it
 * on when the window regains focus).
 */
interface MapFragment {
    fun onWindowFocusChanged(hasFocus: Boolean)
}
