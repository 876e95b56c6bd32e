/*
 * Names the tracked events and user-property keys. Analytics records each event under its key
 * string, and setUserProperty stores values under an AnalyticsKey's key.
 */
package analytics

/** The events the app tracks, with the names they are recorded under. */
enum class AnalyticsEvent(val key: String) {
    /**
     * The key string, not the enum name, is what Analytics records as the event name.
     */
    ACCOUNT_CREATED("account_created"),
    ACTIVATION_CODE_SCANNED("activation_code_scanned"),
    BIKE_NAME_CHANGED("bike_name_changed"),
    BIKE_REGISTERED("bike_registered"),
    BIKE_STATISTICS_DATE_PICKING("bike_statistics_date_picking"),
    BLE_PATCH_NAME("ble_patch_name"),
    BLUETOOTH_CONNECTION_SKIPPED("bluetooth_connection_skipped"),
    CD_CRASH_ON_STARTUP("cd_crash_on_startup"),
    CD_SET_CONTACTS("cd_set_contacts"),
    CD_SET_SELF_CONTACT("cd_set_self_contact"),
    CD_SET_STATUS("cd_set_status"),
    DEALER_LINKED("dealer_linked"),
    EDITING_GEOFENCE("editing_geofence"),
    EDITING_NEW_GEOFENCE("editing_new_geofence"),
    EDITING_RIDE("editing_ride"),
    GEOFENCE_DELETED("geofence_deleted"),
    GEOFENCE_NAME_EDITED("geofence_name_edited"),
    HEALTH_REPORT_DISPLAYING_MONTHLY("health_report_displaying_monthly"),
    IMEI_SCANNED("imei_scanned"),
    LOCATION_HISTORY_MAP_TYPE_CHANGED("location_history_map_type_changed"),
    LOGGED_IN("logged_in"),
    OPEN_SUPPORT("open_support"),
    PAAG_ERROR_PATCHED("paag_error_patched"),
    PAAG_RIDE_DELETED("paag_ride_deleted"),
    PAAG_RIDE_RATED("paag_ride_rated"),
    PAAG_RIDE_RECORDED("paag_ride_recorded"),
    PHONE_MAPS_OPENED("phone_maps_opened"),
    PICTURE_SKIPPED("picture_skipped"),
    PICTURE_TAKEN("picture_taken"),
    REDIRECTED_TO_LOGIN("redirected_to_login")
}

/** User properties set on analytics. */
enum class AnalyticsKey(val key: String) {
    /**
     * Used with setUserProperty; the value is stored and recorded under "bike_type_name".
     */
    BIKE_TYPE_NAME("bike_type_name")
}
