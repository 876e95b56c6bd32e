/*
 * Turns incoming Firebase Cloud Messaging messages into in-app events or system notifications.
 * onMessageReceived checks a stored "user_found" flag, and then handleMessage parses the message
 * through NotificationService. A "silent" type posts its event key in-app, and any other type goes
 * to showNotification. That method broadcasts an in-app signal, chooses the MainActivity target
 * from the type or event, may save the bike id, and posts a group summary plus the individual
 * notification in the "Bikes" group. A token refresh fetches the current token and stores it in
 * the default preferences.
 */
package com.privalio.fcm

import preferences.PreferencesProvider
import store.AppStore
import logging.Logger
import app.subscription.postEventByKey
import push.NotificationTypes
import com.privalio.R
import com.privalio.activity.MainActivity
import com.privalio.ctkit.sdk.data.Notification
import com.privalio.ctkit.sdk.service.NotificationService
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

class FirebaseMessageService : FirebaseMessagingService() {

    /**
     * Parsing is asynchronous, and a parse error only reaches the logger, so a bad payload
     * produces no notification.
     */
    private fun handleMessage(message: RemoteMessage) {
        val disposable = NotificationService().parseNotification(message)
                .subscribe({ notification ->
                    if (notification.type.equals("silent")) {
                        // A silent notification without an event does nothing.
                        notification.event?.let { postEventByKey(it) }
                    } else {
                        Logger.w("\uD83D\uDCE7, FirebaseMessageService: sending Notification")
                        showNotification(notification = notification)
                    }
                }, { error ->
                    Logger.e(error)
                })
        // The subscription goes into the app-wide composite from AppStore, not one owned by this
        // service, so clearing that composite cancels any parse still running.
        AppStore.getCompositeDisposable().add(disposable)
    }

    /**
     * The bike is stored under "selected_bike_id". apply updates the in-memory preferences at once
     * and writes to disk in the background.
     */
    private fun saveBikeId(bikeId: Int) {
        PreferencesProvider.getDefaultSharedPreferences(this).edit()
                .putInt("selected_bike_id", bikeId)
                .apply()
    }

    /**
     * Maps a notification type to its message template, and the first matching branch wins. Any
     * other type gives null, so the notification falls back to the raw message text.
     */
    private fun getMessageResId(notification: Notification): Int? {
        return when (notification.type) {
            NotificationTypes.topicAlert() -> R.string.push_topic_alert_01
            NotificationTypes.topicMaintenance() -> R.string.push_topic_maint_01
            NotificationTypes.activityLockM() -> R.string.push_activity_lock_m
            NotificationTypes.activityLock49() -> R.string.push_activity_lock_49
            NotificationTypes.joyrideCompleted() -> R.string.push_joyride_compl_01
            NotificationTypes.trackerMessage07() -> R.string.push_topic_tracker_message_07
            NotificationTypes.topicUnlock() -> R.string.push_topic_unlock_07
            NotificationTypes.topicMonitor() -> R.string.push_topic_monitor_06
            NotificationTypes.trackerMessage06() -> R.string.push_topic_tracker_message_06
            NotificationTypes.topicJoyride03() -> R.string.push_topic_joyride_03
            NotificationTypes.topicJoyride06() -> R.string.push_topic_joyride_06
            NotificationTypes.topicGeofence() -> R.string.push_topic_geof
            NotificationTypes.activityIgnition() -> R.string.push_activity_ignition
            NotificationTypes.activityIgnitionOff() -> R.string.push_activity_ignition_off
            NotificationTypes.trackerMessage00() -> R.string.push_topic_tracker_message_00
            NotificationTypes.trackerMessage00Other() -> R.string.push_topic_tracker_message_00other
            NotificationTypes.topicFriendsAccepted() -> R.string.push_topic_friendsaccepted
            NotificationTypes.topicFriends() -> R.string.push_topic_friends
            NotificationTypes.activityGeofenceCount() -> R.string.push_activity_geof_count
            NotificationTypes.activityAlert() -> R.string.push_activity_alert
            NotificationTypes.activity() -> R.string.push_activity
            NotificationTypes.topicFall() -> R.string.push_topic_fall
            else -> null
        }
    }

    private fun showNotification(notification: Notification) {
        // The broadcast is limited to this app's package and is sent before the enabled check, so
        // in-app receivers hear of every non-silent notification even when system notifications
        // are off.
        val intent = Intent("notification_receiver")
        intent.putExtra("notification_receiver_action", true)
        intent.setPackage(baseContext.packageName)
        sendBroadcast(intent)

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // With notifications disabled, nothing is built or posted and no bike id is saved.
        if (!notificationManager.areNotificationsEnabled()) return

        // Carries the notification id plus a "move_to_action" value chosen below.
        val resultIntent = Intent(this, MainActivity::class.java)
        resultIntent.putExtra("notificationId", notification.id)
        // The type check comes first, so a friends-accepted notification opens the friends view
        // even if its event is "eculockedmotion". A bike id of 0 counts as none, so it is neither
        // passed nor saved.
        if (notification.type == NotificationTypes.topicFriendsAccepted()) {
            resultIntent.putExtra("move_to_action", "friends_view")
            if (notification.bikeId != 0)
            {
                resultIntent.putExtra("bike_id", notification.bikeId)
                saveBikeId(notification.bikeId)
            }
        } else if (notification.event == "eculockedmotion") {
            resultIntent.putExtra("move_to_action", "digital_lock_view")
            if(notification.bikeId != 0)
            {
                resultIntent.putExtra("bike_id", notification.bikeId)
                saveBikeId(notification.bikeId)
            }
        } else {
            // Every other type, including unmapped ones, opens the activity view without a bike
            // id.
            resultIntent.putExtra("move_to_action", "activity_view")
        }
        // The notification id is the request code, so each notification keeps its own PendingIntent.
        // A repeated id replaces the extras of that earlier notification.
        val resultPendingIntent = PendingIntent.getActivity(this, notification.id.toInt(), resultIntent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)

        // Both builders and the channel registered below share this id from resources.
        val CHANNEL_ID = getString(R.string.default_notification_channel_id)
        Logger.w("\uD83D\uDCE7, FirebaseMessageService: ${getMessageResId(notification)}")
        // The summary has no sound or vibration defaults and is posted below under the fixed id 0,
        // so each new message replaces the group's one summary instead of adding another.
        val summaryNotification = NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle(getString(R.string.app_name_not))
                .setContentText(
                        getMessageResId(notification).let { resId ->
                            if (resId != null) {
                                // Text rule, repeated for each text field below: with a template,
                                // non-empty arguments are formatted into it, an empty array gives
                                // the template unchanged, and null arguments give the raw message;
                                // without a template, the raw message is used. For example, a
                                // template "%1$s, %2$s" with arguments ["a", "b"] becomes "a, b".
                                return@let notification.arguments?.let { arguments ->
                                    if (arguments.isNotEmpty()) {
                                        Logger.w("\uD83D\uDCE7, FirebaseMessageService: has arguments")
                                        // String.format uses the device's default locale when it
                                        // formats numeric arguments.
                                        String.format(getString(resId), *arguments)
                                    } else {
                                        getString(resId)
                                    }
                                } ?: notification.message
                            } else {
                                return@let notification.message
                            }
                        }
                )
                .setAutoCancel(true)
                .setGroupSummary(true)
                .setGroup("Bikes")
                .setStyle(NotificationCompat.BigTextStyle()
                        .bigText(getMessageResId(notification).let { resId ->
                            if (resId != null) {
                                return@let notification.arguments?.let { arguments ->
                                    if (arguments.isNotEmpty()) {
                                        Logger.w("\uD83D\uDCE7, FirebaseMessageService: has arguments")
                                        String.format(getString(resId), *arguments)
                                    } else {
                                        getString(resId)
                                    }
                                } ?: notification.message
                            } else {
                                return@let notification.message
                            }
                        })
                ).setColor(ContextCompat.getColor(this, R.color.colorPrimary))
                .setSmallIcon(R.drawable.ic_notification_bell)
                .setContentIntent(resultPendingIntent)

        // The individual notification adds default sound and vibration and is posted under the
        // notification's own id, so messages with different ids stack inside the "Bikes" group.
        val messageNotification = NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle(getString(R.string.app_name_not))
                .setStyle(NotificationCompat.BigTextStyle()
                        .bigText(getMessageResId(notification).let { resId ->
                            if (resId != null) {
                                // Each text field derives the text again, so one message with
                                // arguments logs "has arguments" four times.
                                return@let notification.arguments?.let { arguments ->
                                    if (arguments.isNotEmpty()) {
                                        Logger.w("\uD83D\uDCE7, FirebaseMessageService: has arguments")
                                        String.format(getString(resId), *arguments)
                                    } else {
                                        getString(resId)
                                    }
                                } ?: notification.message
                            } else {
                                return@let notification.message
                            }
                        })
                )
                .setContentText(
                        getMessageResId(notification).let { resId ->
                            if (resId != null) {
                                return@let notification.arguments?.let { arguments ->
                                    if (arguments.isNotEmpty()) {
                                        Logger.w("\uD83D\uDCE7, FirebaseMessageService: has arguments")
                                        String.format(getString(resId), *arguments)
                                    } else {
                                        getString(resId)
                                    }
                                } ?: notification.message
                            } else {
                                return@let notification.message
                            }
                        }
                )
                .setAutoCancel(true)
                .setGroup("Bikes")
                .setColor(ContextCompat.getColor(this, R.color.colorPrimary))
                .setDefaults(NotificationCompat.DEFAULT_SOUND or NotificationCompat.DEFAULT_VIBRATE)
                .setSmallIcon(R.drawable.ic_notification_bell)
                .setContentIntent(resultPendingIntent)

        // The channel is registered on every message, and registering an id that already exists
        // leaves the importance a user has set for it unchanged.
        val channel = NotificationChannel(CHANNEL_ID, "default channel", NotificationManager.IMPORTANCE_HIGH)
        notificationManager.createNotificationChannel(channel)
        messageNotification.setChannelId(CHANNEL_ID)

        // The summary is posted first. If either notify call throws SecurityException, the stack
        // trace is printed and any post after it is skipped.
        try {
            notificationManager.notify(0, summaryNotification.build())
            notificationManager.notify(notification.id.toInt(), messageNotification.build())
        } catch (e: SecurityException) {
            e.printStackTrace()
        }
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Logger.w("\uD83D\uDCE7, FirebaseMessageService : Message received")
        // The flag defaults to false, so until "user_found" is stored as true, every message,
        // silent or not, is dropped after the warning.
        val isUserFound = PreferencesProvider.getDefaultSharedPreferences(baseContext).getBoolean("user_found", false)
        if (isUserFound)
            handleMessage(remoteMessage)
        else
            Logger.w("\uD83D\uDCE7, FirebaseMessageService : Message not sent due to offline user")
    }

    /**
     * Stored under "fcmtoken" in the default preferences and written in the background by apply.
     */
    private fun saveFcmToken(token: String) {
        val prefsEditor = PreferencesProvider.getDefaultSharedPreferences(baseContext).edit()
        prefsEditor.putString("fcmtoken", token)
        prefsEditor.apply()
    }

    override fun onNewToken(s: String) {
        super.onNewToken(s)
        // Saves the token from a fresh FirebaseMessaging request, and only on success. No failure
        // listener is added, so a failed request leaves the stored token as it was.
        FirebaseMessaging.getInstance().token.addOnSuccessListener { value -> saveFcmToken(value) }
    }

    /**
     * A companion object with no members.
     */
    companion object
}
