package notifications

import android.content.Context
import android.widget.Toast
import com.privalio.R
import subscription.ErrorMaskUtils

/**
 * Tells the rider about a failure of ride tracking: a request's error, or the error mask the ride
 * was sent with. (The same notifier as notifier.BleNotifier of the registration screens.)
 */
object BleNotifier {
    fun showError(context: Context, error: Throwable) {
        Toast.makeText(context, error.message ?: error.toString(), Toast.LENGTH_LONG).show()
    }

    /** The call form of the camera and web screens (notifier.). */
    fun show(context: Context, error: Throwable) = showError(context, error)

    /** The phone's location could not be had (LastLocationService). */
    fun notifyError(context: Context, error: Throwable) = showError(context, error)

    fun showErrorMask(context: Context, errorMask: Int) {
        val text = ErrorMaskUtils.errorCodes(errorMask).joinToString("\n") {
            context.getString(if (it == 1) R.string.ride_warning_no_location else if (it == 2) R.string.ride_warning_no_bike else R.string.ride_warning_incomplete)
        }
        Toast.makeText(context, text, Toast.LENGTH_LONG).show()
    }
}
