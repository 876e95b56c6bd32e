/*
 * Holds one theft report in memory while it is being written: the photo files, the TheftCase being
 * filled, and the report number and link. bike is read from the store only once, when the object
 * is first initialised.
 */
package app.country2

import app.subscription.SubscriptionChecker
import com.privalio.ctkit.sdk.data.Bike
import com.privalio.ctkit.sdk.data.TheftCase
import store.AppStore
import java.io.File

object TheftReportDraft {
    /** The draft itself, as its readers name it. */
    val instance: TheftReportDraft get() = this

    val photos = ArrayList<File>()

    var theftCase = TheftCase()
    private val bike: Bike? = AppStore.getStore().state.bikeState.bike

    var reportNumber: String? = null
    var reportLink: String? = null

    fun hasPhotos() : Boolean {
        return photos.size > 0
    }

    /**
     * Each call overwrites these fields, nulls included. bikeId and bikeType are set only if a
     * bike was in the store at initialisation.
     */
    fun fillDetails(frame: String?, color: String?, secondaryColor: String?, additional: String?) {
        theftCase.bikeFrameType = frame
        theftCase.bikeColor = color
        theftCase.additionalDetails = additional
        theftCase.bikeInsured = SubscriptionChecker.hasInsuranceSubscription()

        if (bike != null) {

            theftCase.bikeId = bike!!.id
            theftCase.bikeType = bike!!.bikeType
        }

        theftCase.bikeSecondaryColor = secondaryColor
    }
}
