/*
 * Creates the low-importance channel and builds the ongoing ride notification, which opens the
 * app's launch screen when tapped. Callers pass the same channel id to both calls and must create
 * the channel first on Android O and later.
 */
package ridenotification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import com.privalio.R

/** The ongoing notification shown while a ride is tracked. */
object RideNotificationHelper {

    fun createChannel(notificationManager: NotificationManager?, channelId: String) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager?.createNotificationChannel(
                NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_LOW)
            )
        }
    }

    /** Tapping the notification brings the app to the front. */
    fun buildNotification(context: Context, text: String, channelId: String): NotificationCompat.Builder {
        // If the package has no launch intent, an empty intent is used instead.
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName) ?: Intent()
        // FLAG_IMMUTABLE, which Android 12 and later require for pending intents, keeps the launch
        // intent from being changed by whoever fires it.
        val pending = PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_IMMUTABLE)
        return NotificationCompat.Builder(context, channelId)
            .setSmallIcon(R.drawable.ic_ride_notification)
            .setContentTitle(context.getString(R.string.app_name))
            .setContentText(text)
            .setContentIntent(pending)
            .setOngoing(true)
    }
}
