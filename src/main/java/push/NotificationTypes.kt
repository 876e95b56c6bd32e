package push

/**
 * The types of push messages: a message names its type by its localisation key (body_loc_key),
 * which is the name of the app's string for it.
 */
object NotificationTypes {
    fun topicAlert() = "push_topic_alert_01"
    fun topicMaintenance() = "push_topic_maint_01"
    fun activityLockM() = "push_activity_lock_m"
    fun activityLock49() = "push_activity_lock_49"
    fun joyrideCompleted() = "push_joyride_compl_01"
    fun trackerMessage07() = "push_topic_tracker_message_07"
    fun topicUnlock() = "push_topic_unlock_07"
    fun topicMonitor() = "push_topic_monitor_06"
    fun trackerMessage06() = "push_topic_tracker_message_06"
    fun topicJoyride03() = "push_topic_joyride_03"
    fun topicJoyride06() = "push_topic_joyride_06"
    fun topicGeofence() = "push_topic_geof"
    fun activityIgnition() = "push_activity_ignition"
    fun activityIgnitionOff() = "push_activity_ignition_off"
    fun trackerMessage00() = "push_topic_tracker_message_00"
    fun trackerMessage00Other() = "push_topic_tracker_message_00other"
    fun topicFriendsAccepted() = "push_topic_friendsaccepted"
    fun topicFriends() = "push_topic_friends"
    fun activityGeofenceCount() = "push_activity_geof_count"
    fun activityAlert() = "push_activity_alert"
    fun activity() = "push_activity"
    fun topicFall() = "push_topic_fall"
}
