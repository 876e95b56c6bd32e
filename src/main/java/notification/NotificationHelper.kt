/*
 * Sets up the low-importance "location" channel and builds the ongoing notification for it. Both
 * calls use the same channel id. On Android O and later, createChannel has to run before the built
 * notification is posted, since a notification on a missing channel is not shown.
 */
package notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import com.privalio.R

/** The notification that a foreground location service shows while it looks up the phone's location. */
object NotificationHelper {
    private const val CHANNEL_ID = "location"

    fun createChannel(manager: NotificationManager?) {
        // Below Android O there are no channels, so nothing is created; a null manager is skipped
        // too.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager?.createNotificationChannel(NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_LOW))
        }
    }

    fun buildNotification(context: Context, text: String): NotificationCompat.Builder =
        NotificationCompat.Builder(context, CHANNEL_ID)
            .setContentTitle(context.getString(R.string.app_name))
            .setContentText(text)
            .setSmallIcon(R.drawable.ic_geofence_center)
            .setOngoing(true)
}
