package details

import com.privalio.ctkit.sdk.data.Bike
import com.privalio.ctkit.sdk.data.BikeType

/**
 * The bike edit screen (app.bike.ui.BikeDetailsFragment). BikeEditPresenter calls it in its own
 * forms (showBike, setOdometer, showBikeUpdated), which go to the screen's callbacks.
 */
interface BikeInfoView {
    /** The screen is shown. */
    fun onAttachedToUi()
    fun bindBike(bike: Bike)
    fun showDistance(integer: Int?)
    fun showBikeType(mType: BikeType)
    fun onBikeUpdated(bike: Bike?)

    fun showBike(bike: Bike) = bindBike(bike)
    fun setOdometer(odo: Int?) = showDistance(odo)
    fun showBikeUpdated(bike: Bike?) = onBikeUpdated(bike)
}
