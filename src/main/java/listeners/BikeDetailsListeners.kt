package listeners

import base.ButtonClickListener
import com.privalio.ctkit.sdk.data.Bike
import com.privalio.ctkit.sdk.data.BikeFeatures

/** The settings grid as its presenter sees it; a tapped item arrives as onActionClicked(name). */
interface BikeDetailsActionListener : ButtonClickListener {
    /** The selected bike, the number of bikes (crashEmergency, as BikeSettingsList counts it) and the features. */
    fun onBikeLoaded(bike: Bike, crashEmergency: Int, bikeFeatures: BikeFeatures)
    /** The number of friends the bike is shared with. */
    fun onFriendsCountChanged(count: Int)
    fun onRefresh()
}

/** The settings grid's notice card: "contact us". */
interface BikeSelectionListener {
    fun showContactDialog()
}
