/*
 * Parses one location onboarding screen (title, description, image and tag) from remote JSON and
 * decides whether its range content can be shown. The rules match the filter options, except that
 * there is no route check. Any exception is logged and leaves the fields not yet assigned as null.
 */
package app.config

import account.AccountStore
import app.geo.GeoUtils
import logging.Logger
import org.json.JSONObject
import store.AppStore

class LocationOnboardingConfig constructor(locationOnBoardingJson: JSONObject) {
    var title: String? = null
        private set
    var description: String? = null
        private set
    var image: String? = null
        private set
    var rangeAvailable: Boolean? = null
        private set
    private var tag: String? = null

    init {
        try {
            title = locationOnBoardingJson.getString("title")
            description = locationOnBoardingJson.getString("description")
            image = locationOnBoardingJson.getString("image")
            val configFields = locationOnBoardingJson.getJSONArray("remote_config_fields")
            val configFieldsStore = AccountStore.get()?.configFields
            val hasRange = AppStore.getInstance().getState().featuresState.features?.range

            // False when the fields list "range" and the range flag is explicitly false; otherwise
            // true only if some listed field is among the account's config fields.
            rangeAvailable =
                if (GeoUtils.anyMatch(configFields) { it.toString() == "range" } && hasRange == false) false
                else GeoUtils.anyMatch(configFields) { configFieldsStore?.contains(it.toString()) == true }

            tag = locationOnBoardingJson.getString("tag")
        } catch(ex: Exception) {
            Logger.d(ex)
        }
    }
}
