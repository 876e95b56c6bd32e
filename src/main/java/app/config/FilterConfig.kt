/*
 * Builds one map filter option from a remote JSON object: its label, numeric type and tag, and
 * whether it is available. Availability depends on three things: the config fields listed in the
 * JSON, the feature flags in the app store's state, and the config fields held by the current
 * account. Parsing runs once in init. On any exception the error is logged and every field not yet
 * assigned stays null.
 */
package app.config

import account.AccountStore
import app.geo.GeoUtils
import filter.FilterType
import logging.Logger
import org.json.JSONObject
import store.AppStore

class FilterConfig constructor(filterJson: JSONObject) {
    var checkBoxText: String? = null
        private set
    var tag: FilterType? = null
        private set
    var available: Boolean? = null
        private set
    /**
     * Renamed on the JVM so the property's generated setter does not clash with the explicit
     * setSelected method, which has the same signature.
     */
    @set:JvmName("assignSelected")
    var selected: Boolean = false
    var type: Int? = null
        private set

    val isAvailable: Boolean?
        get() = available

    val isSelected: Boolean
        get() = selected

    fun setSelected(selected: Boolean) {
        this.selected = selected
    }

    init {
        try {
            checkBoxText = filterJson.getString("check_box_text")
            val configFields = filterJson.getJSONArray("remote_config_fields")
            val configFieldsStore = AccountStore.get()?.configFields
            val hasRange = AppStore.getInstance().getState().featuresState.features?.range

            // A range filter is off only when the range flag is explicitly false, since null does
            // not count. A route filter is off when rides are disabled. Otherwise the filter is on
            // if any listed field is among the account's config fields, so ["geofence"] against
            // account fields without "geofence" gives false.
            available =
                if (GeoUtils.anyMatch(configFields) { it.toString() == "range" } && hasRange == false) false
                else if (GeoUtils.anyMatch(configFields) { it.toString() == "route" }
                    && AppStore.getInstance().getState().featuresState.features?.ridesDisabled == true) false
                else GeoUtils.anyMatch(configFields) { configFieldsStore?.contains(it.toString()) == true }

            type = filterJson.getInt("type")
            // Tag strings that match none of the four filter types leave tag null.
            tag = when(filterJson.getString("tag")) {
                FilterType.ROUTE.value -> FilterType.ROUTE
                FilterType.GEOFENCE.value -> FilterType.GEOFENCE
                FilterType.DEALER.value -> FilterType.DEALER
                FilterType.RANGE.value -> FilterType.RANGE
                else -> null
            }
        } catch(ex: Exception) {
            Logger.d(ex)
        }
    }
}
