package app.bike.assistance

import com.privalio.ctkit.sdk.data.Bike

/** The roadside-assistance screen as its presenter and its layout (toolbar, call button) drive it. */
interface AssistanceView {
    /** The selected bike, or null when none is selected. */
    fun onBikeChanged(bike: Bike?)

    /** Another bike was selected: the map starts over for it. */
    fun onMapReset()

    fun closeScreen()

    /** The call button: dials the alarm number. */
    fun showToast()
}
