/*
 * Gathers helpers for distances, rounding, relative date captions, map camera and gestures, system
 * intents and fragment transactions, and a few helpers that keep state. Shared state lives in two
 * places. One is the handler field, which DelayedShowListener fills when animateErrorHolder starts
 * and clearHandlerCallbacks or cleanUp empties. The other is app preferences, where showNoInternet
 * keeps a first-shown flag and checkMinAndroidVersion keeps the last minimum version it reported.
 * Loading dialogs come in a create-then-dismiss pair: createLoadingDialog returns the instance
 * that dismissLoadingDialog later closes. Date captions compare the given date with the device
 * clock at call time, so the same date can read differently on later calls.
 */
package app.subscription

import analytics.Analytics
import analytics.AnalyticsEvent
import account.AccountStore
import preferences.getPreferences
import app.util.FragmentNavigator
import app.R
import app.util.LoadingDialogFragment
import app.webview.WebPageArgs

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.PointF
import android.graphics.Typeface
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.util.DisplayMetrics
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.AnimationUtils
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

import com.privalio.component.login.NoInternetFloatrActivity
import com.privalio.component.login.NoInternetMicroFloatrActivity
import com.privalio.ctkit.sdk.data.Bike
import com.mapbox.geojson.Point
import com.mapbox.maps.CameraOptions
import com.mapbox.maps.MapView
import com.mapbox.maps.MapboxMap
import com.mapbox.maps.plugin.animation.easeTo
import com.mapbox.maps.plugin.gestures.gestures

import io.reactivex.Observable

import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.Locale
import java.util.concurrent.TimeUnit

import kotlin.math.acos
import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.sin

import org.joda.time.DateTime
import org.joda.time.Days
import org.joda.time.Hours
import org.joda.time.LocalDate
import org.joda.time.Minutes
import org.joda.time.Months
import org.joda.time.Period
import org.joda.time.Weeks
import org.joda.time.Years
import org.joda.time.format.DateTimeFormat

object AppHelper
{
    fun distanceKm(locationA: Location, locationB: Location): Double
    {
        // Converts the meters from haversineMeters to kilometers, so two points 2500 m apart give
        // 2.5; only latitude and longitude of each Location are read.
        return haversineMeters(locationA.latitude, locationA.longitude, locationB.latitude, locationB.longitude) / 1000
    }

    // Uses the spherical law of cosines: the three products reduce to cos(lat1)cos(lat2)cos(lon1 -
    // lon2) + sin(lat1)sin(lat2), and acos gives the central angle. Dividing by 57.29578 (degrees
    // per radian) converts degrees to radians. Rounding can push the sum just past 1 (for example
    // with two equal points), so it is capped at 1, where acos gives 0.
    fun haversineMeters(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double
    {
        val earthRadius = 6366000 // Radius of the Earth in meters

        val latRad1 = lat1 / 57.29578f
        val latRad2 = lon1 / 57.29578f
        val latRad3 = lat2 / 57.29578f
        val latRad4 = lon2 / 57.29578f

        // Worked example: two points on the equator, one degree of longitude apart, give a sum of
        // cos(1°) ≈ 0.99985. acos of that is about 0.01745 rad, which times the radius is roughly
        // 111,100 m.
        return earthRadius * acos(minOf(1.0, cos(latRad1) * cos(latRad2) * cos(latRad3) * cos(latRad4) + cos(latRad1) * sin(latRad2) * cos(latRad3) * sin(latRad4) + sin(latRad1) * sin(latRad3)))
    }

    fun restartToMain(mActivity: Activity)
    {
        // The main screen is started by class name rather than by class reference; finishAffinity
        // then closes this activity and every activity below it in the task that shares its
        // affinity.
        mActivity.startActivity(Intent().setClassName(mActivity, "com.privalio.activity.MainActivity"))
        mActivity.finishAffinity()
    }

    // Left-pads with zeros to at least length characters and never truncates, so padNumber(7, 2)
    // is "07" and padNumber(123, 2) stays "123".
    private fun padNumber(value: Long, length: Int) = value.toString().padStart(length, '0')

    fun roundOneDecimal(d: Double): Double
    {
        // roundToInt throws on NaN, hence the guard returning 0.0. Other values are scaled by ten,
        // rounded with ties toward positive infinity and scaled back: 2.46 gives 24.6, then 25,
        // then 2.5, while -0.25 gives -2.5, then -2, then -0.2. Scaled values beyond the Int range
        // are clamped by roundToInt.
        return if (d.isNaN())
        {
            0.0
        }
        else
        {
            ((d * 10).roundToInt() / 10.0)
        }
    }

    fun openSupportWebView(activity: FragmentActivity, containerResId: Int, requestCode: Int = 1)
    {
        // The support event is recorded before the page opens. The account token is passed when an
        // account is loaded and null otherwise, and the web view fragment is addressed by class
        // name inside containerResId with requestCode, which defaults to 1.
        Analytics.track(AnalyticsEvent.OPEN_SUPPORT)
        val wpa = WebPageArgs.create(AccountStore.instance?.token, activity.getString(app.R.string.support_url), null)
        FragmentNavigator.openFragment(activity, wpa, "com.privalio.CustomWebViewFragment", requestCode, containerResId)
    }

    fun Activity.showNoInternet()
    {
        // The flag defaults to true, so the first call ever shows the full no-internet screen and
        // stores false. Every later call shows the micro screen instead, and because the flag is
        // persisted this holds across app restarts. overridePendingTransition(0, 0) asks for no
        // transition animation.
        if (this.getPreferences().getBoolean("no_internet_first_shown", true))
        {
            this.getPreferences().edit().putBoolean("no_internet_first_shown", false).apply()
            val intent = Intent(this, NoInternetFloatrActivity::class.java)
            overridePendingTransition(0, 0)
            startActivity(intent)
        }
        else
        {
            val intent = Intent(this, NoInternetMicroFloatrActivity::class.java)
            overridePendingTransition(0, 0)
            startActivity(intent)
        }
    }

    // ACTION_WIFI_SETTINGS opens the system Wi-Fi settings screen; nothing is returned to this
    // activity.
    fun Activity.openWifiSettings() = startActivity(Intent(Settings.ACTION_WIFI_SETTINGS))

    fun sendEmail(context: Context, email: String)
    {
        val intent = Intent(Intent.ACTION_SENDTO)
        // ACTION_SENDTO with a mailto: URI limits the handlers to email apps. The address goes
        // into the URI as given, and the chooser, titled with support_send_email, lets the user
        // pick an app each time.
        intent.data = Uri.parse("mailto:$email")
        context.startActivity(Intent.createChooser(intent, context.getString(app.R.string.support_send_email)))
    }

    // Applies the same value to each of the map view's plugin settings
    fun applyMapSettings(mapView: MapView?, enabled: Boolean)
    {
        // Passing false freezes the map against every gesture listed here and true restores them;
        // with a null mapView every line does nothing.
        mapView?.gestures?.rotateEnabled = enabled

        mapView?.gestures?.pinchToZoomEnabled = enabled
        mapView?.gestures?.scrollEnabled = enabled
        mapView?.gestures?.simultaneousRotateAndPinchToZoomEnabled = enabled
        mapView?.gestures?.pitchEnabled = enabled
        mapView?.gestures?.doubleTapToZoomInEnabled = enabled
        mapView?.gestures?.doubleTouchToZoomOutEnabled = enabled
        mapView?.gestures?.quickZoomEnabled = enabled
        mapView?.gestures?.pinchToZoomDecelerationEnabled = enabled
        mapView?.gestures?.rotateDecelerationEnabled = enabled
        mapView?.gestures?.scrollDecelerationEnabled = enabled
        mapView?.gestures?.pinchScrollEnabled = enabled
    }
    fun setRelativeDateText(context: Context, tempDate: Date?, textView: AppCompatTextView)
    {
        // Joda's between methods count only complete units. So 23 hours is 0 days, and 9 minutes
        // 59 seconds is 9 minutes and still reads as now.
        val days = Days.daysBetween(DateTime(tempDate).toLocalDateTime(), DateTime.now().toLocalDateTime()).days
        // Compares calendar days. daysBetween is 0 when under 24 h have passed even
        // across midnight, so this flag still labels such a date as yesterday.
        val yesterday = LocalDate(tempDate).plusDays(1) == LocalDate.now()

        val mins = Minutes.minutesBetween(DateTime(tempDate).toLocalDateTime(), DateTime.now().toLocalDateTime()).minutes

        val timeFormat = SimpleDateFormat(context.getString(R.string.time_format), Locale.getDefault())
        // Both formatted strings are built before the branches; for a null date they stay null and
        // fDate is then replaced by date_not_found.
        val fTime = if (tempDate != null) timeFormat.format(tempDate) else null

        val dateFormat = SimpleDateFormat(context.getString(R.string.date_long), Locale.getDefault())
        var fDate = if (tempDate != null) dateFormat.format(tempDate) else null

        // The branches give date_not_found for null, the long date for more than one full day ago,
        // yesterday plus the time, today plus the time once more than ten minutes have passed, and
        // date_now otherwise. Future dates give negative days and minutes and so read as now.
        // Example: an event at 23:50 viewed at 00:30 has days 0 and the yesterday flag set, so it
        // shows yesterday with 23:50.
        if (tempDate == null)
        {
            fDate = context.getString(R.string.date_not_found)
        }
        else if(days <= 1)
        {
            fDate = if (days == 1 || (days == 0 && yesterday)) context.getString(R.string.date_yesterday) + " " + fTime
                    else if(mins > 10) context.getString(R.string.date_today) + " " + fTime
                    else context.getString(R.string.date_now)
        }
        // The label is always bold, whichever branch produced it.
        textView.setTypeface(null, Typeface.BOLD)
        textView.text = fDate
    }
    // Returns battery_last_update_today with the time-only format when the date is one full day
    // back or on the previous calendar day. Every other date, including earlier today, gets
    // battery_updated_at filled with the full date format.
    fun formatBatteryDate(context: Context, batteryDate: Date): String
    {
        val days = Days.daysBetween(DateTime(batteryDate).toLocalDateTime(), DateTime.now().toLocalDateTime()).days
        val yesterday = LocalDate(batteryDate).plusDays(1) == LocalDate.now()

        val timeFormat = SimpleDateFormat(context.getString(R.string.format_battery_update_date_today), Locale.getDefault())
        val dateTime = timeFormat.format(batteryDate)

        val dateFormat = SimpleDateFormat(context.getString(R.string.format_battery_update_date), Locale.getDefault())
        val date = String.format(context.getString(R.string.battery_updated_at), dateFormat.format(batteryDate))
        return if(days == 1 || (days == 0 && yesterday)) context.getString(R.string.battery_last_update_today, dateTime)
                else date
    }
    // yesterday, today, a day of this or last week, the formatted date, or now
    fun formatTheftCaseDate(context: Context, theftCaseDate: LocalDate): String
    {
        // withDayOfWeek(1) is Monday in Joda's ISO week, so mThisMonday is the Monday of the
        // current week and mLastMonday the Monday of the one before.
        val now = LocalDate()
        val mThisMonday = now.withDayOfWeek(1)
        val mLastMonday = now.minusDays(7).withDayOfWeek(1)

        val days = Days.daysBetween(theftCaseDate, now).days
        val yesterday = (theftCaseDate.plusDays(1) == now)
        // Minutes are counted from midnight at the start of the case date. For a case dated today,
        // the today label therefore applies from ten minutes past midnight.
        val mins = Minutes.minutesBetween(theftCaseDate.toDateTimeAtStartOfDay(), DateTime.now()).minutes

        val dateFormat = SimpleDateFormat(context.getString(R.string.theft_case_date_format) , Locale.getDefault())
        val finalDate = dateFormat.format(theftCaseDate.toDate())

        // Example on a Thursday: a case from Tuesday has days 2 and lies after this Monday, so the
        // current-week string names Tuesday. A case from the previous Wednesday lies between the
        // two Mondays and gets the last-week string, and anything before last Monday gets
        // finalDate.
        return if(days == 1 || (days == 0 && yesterday)) context.getString(R.string.date_yesterday).lowercase(Locale.getDefault())
        else if(mins > 10 && days < 1) context.getString(R.string.date_today).lowercase(Locale.getDefault())
        else if(days > 1 && theftCaseDate.isAfter(mThisMonday)) String.format(context.getString(R.string.theft_case_date_current_week), theftCaseDate.dayOfWeek().getAsText(Locale.getDefault()))
        else if(days > 1 && theftCaseDate.isBefore(mThisMonday) && theftCaseDate.isAfter(mLastMonday)) String.format(context.getString(R.string.theft_case_date_last_week), theftCaseDate.dayOfWeek().getAsText(Locale.getDefault()))
        else if(days > 1 && theftCaseDate.isBefore(mLastMonday)) finalDate
        else context.getString(R.string.date_now).lowercase(Locale.getDefault())
    }

    fun setTimeAgoText(context: Context, statusChangedDate: Date, textView: AppCompatTextView)
    {
        // Every count is taken in whole units between the two local date-times, and the when below
        // picks the largest unit that reaches at least one. So 10 days gives one week ago, and 3
        // hours gives the hours string filled with 3.
        val days = Days.daysBetween(DateTime(statusChangedDate).toLocalDateTime(), DateTime.now().toLocalDateTime()).days
        val weeks = Weeks.weeksBetween(DateTime(statusChangedDate).toLocalDateTime(), DateTime.now().toLocalDateTime()).weeks
        val months = Months.monthsBetween(DateTime(statusChangedDate).toLocalDateTime(), DateTime.now().toLocalDateTime()).months
        val years = Years.yearsBetween(DateTime(statusChangedDate).toLocalDateTime(), DateTime.now().toLocalDateTime()).years

        val yesterday = LocalDate(statusChangedDate).plusDays(1) == LocalDate.now()

        val hours = Hours.hoursBetween(DateTime(statusChangedDate).toLocalDateTime(), DateTime.now().toLocalDateTime()).hours

        val mins = Minutes.minutesBetween(DateTime(statusChangedDate).toLocalDateTime(), DateTime.now().toLocalDateTime()).minutes

        val caption = when
        {
            years > 1 -> String.format(context.getString(R.string.years_ago), years)
            years == 1 -> context.getString(R.string.one_year_ago)
            months > 1 -> String.format(context.getString(R.string.months_ago), months)
            months == 1 -> context.getString(R.string.one_month_ago)
            weeks > 1 -> String.format(context.getString(R.string.weeks_ago), weeks)
            weeks == 1 -> context.getString(R.string.one_week_ago)
            days > 1 -> String.format(context.getString(R.string.days_ago), days)
            // A status changed two hours ago across midnight has days 0 but the calendar flag set,
            // so it reads yesterday before the hour branches are reached. Future dates make every
            // count negative and fall through to now.
            days == 1 || (days == 0 && yesterday) -> context.getString(R.string.yesterday)
            hours > 1 -> String.format(context.getString(R.string.hours_ago), hours)
            hours == 1 -> context.getString(R.string.one_hour_ago)
            mins > 1 -> String.format(context.getString(R.string.minutes_ago), mins)
            mins == 1 -> context.getString(R.string.one_minute_ago)
            else -> context.getString(R.string.now)
        }
        textView.text = caption
    }

    fun setDayPartIcon(rideNameTranslationKey: String, imageView: AppCompatImageView)
    {
        // Substrings are checked in the order night, morning, afternoon, evening, and the first
        // match wins. The match is case-sensitive, and a key containing none leaves the current
        // drawable unchanged.
        when
        {
            rideNameTranslationKey.contains("night") -> imageView.setImageResource(app.R.drawable.ic_night_ride)
            rideNameTranslationKey.contains("morning") -> imageView.setImageResource(app.R.drawable.ic_morning_ride)
            rideNameTranslationKey.contains("afternoon") -> imageView.setImageResource(app.R.drawable.ic_day_ride)
            rideNameTranslationKey.contains("evening") -> imageView.setImageResource(app.R.drawable.ic_evening_ride)
        }
    }

    fun getTranslatedString(key: String?, context: Context): String
    {
        // Null gives an empty string.
        if (key == null) { return "" }
        // The key is looked up at runtime as a string resource name. Resource names cannot contain
        // hyphens, so the six hyphenated keys are mapped to their underscore forms first, and any
        // other key is used as is.
        val keyToSearch = when(key)
        {
            "geofence-in" -> "geofence_in"
            "title_geofence-in" -> "title_geofence_in"
            "title_added-as-emergency-contact" -> "title_added_as_emergency_contact"
            "title_geofence-out" -> "title_geofence_out"
            "geofence-out" -> "geofence_out"
            "added-as-emergency-contact" -> "added_as_emergency_contact"
            else -> key
        }
        val resId = context.resources.getIdentifier(keyToSearch, "string", context.packageName)
        // getIdentifier returns 0 when no resource matches, and the raw key is then returned as
        // the text.
        return if(resId > 0) context.resources.getString(resId) else key
    }
    fun Fragment.showFragment(
        activity: FragmentActivity?,
        containerId: Int,
        fragment: Fragment,
        tag: String
    )
    {
        // isAdded guards the read of parentFragmentManager, which throws while this fragment is
        // not attached. The replace may commit after state was saved, at the cost of being lost on
        // restore. The container is then made visible, which is skipped when activity is null.
        if (isAdded)
        {
            parentFragmentManager.beginTransaction().replace(containerId, fragment, tag).commitAllowingStateLoss()
            activity?.findViewById<FrameLayout?>(containerId)?.visibility = View.VISIBLE
        }
    }

    // Shows the dialog under the tag loader and returns it; keep the reference so
    // dismissLoadingDialog can close it later.
    fun createLoadingDialog(fragmentManager: FragmentManager, title: String?): LoadingDialogFragment = LoadingDialogFragment.create(title).also { it.show(fragmentManager, "loader") }

    // Uses RxJava's timeout with a first-item indicator. If the timer fires before the first item
    // arrives, the stream fails with TimeoutException. Each later item's indicator is
    // Observable.never, so after the first item there is no time limit.
    fun <T> Observable<T>.withTimeout(timeout: Long, unit: TimeUnit): Observable<T> = timeout(Observable.timer(timeout, unit)) { Observable.never<Any>() }

    fun roundTwoDecimals(d: Double): Double
    {
        // Same scheme as roundOneDecimal with a factor of 100: 3.14159 gives 314.159, then 314,
        // then 3.14, and NaN gives 0.0.
        return if (d.isNaN())
        {
            0.0
        }
        else
        {
            ((d * 100).roundToInt() / 100.0)
        }
    }

    fun setUnderlinedText(textView: AppCompatTextView, underlinedString: String)
    {
        val content = SpannableString(underlinedString)
        // The span runs from index 0 to the full length, so the whole string is underlined; an
        // empty string gets an empty span.
        content.setSpan(UnderlineSpan(), 0, content.length, 0)
        textView.text = content
    }

    fun animateErrorHolder(context: Context, mainLinear: View, errorHolderFrame: View)
    {
        val animation2 = AnimationUtils.loadAnimation(context, R.anim.fade_in)

        // Moves errorHolderFrame from 150 pixels below its place up to its place over 500 ms while
        // it fades in, and fillAfter keeps the final position and opacity. The listener makes
        // mainLinear visible 100 ms after the start; clearHandlerCallbacks cancels that pending
        // step.
        val animation = TranslateAnimation(0.0f, 0f, 150f, 0.0f)
        animation.duration = 500
        animation.fillAfter = true
        animation.setAnimationListener(DelayedShowListener(mainLinear))

        // With true, both child animations share the set's interpolator.
        val animationSet = AnimationSet(true)
        animationSet.addAnimation(animation)
        animationSet.fillAfter = true
        animationSet.addAnimation(animation2)

        errorHolderFrame.startAnimation(animationSet)
    }

    fun monthsUntil(endDate: Date): Int
    {
        val localDate = LocalDate.fromDateFields(Date())
        val localDateDue = LocalDate.fromDateFields(endDate)
        // Period with the default type splits the span into years, months, weeks, days and smaller
        // fields, and only years and months are counted. An end date one year, two months and two
        // weeks ahead gives 12 + 2 = 14. Partial months are dropped, and past end dates give zero
        // or negative values.
        return Period(localDate, localDateDue).let { it.years * 12 + it.months }
    }
    fun formatDurationUntil(context: Context, endDate: Date): String
    {
        val months = monthsUntil(endDate)
        val dateFormat = SimpleDateFormat(context.getString(app.R.string.date_dd_MMM_yyyy), Locale.getDefault())


        // expires_period_one is used only for exactly one month. Zero, negative or larger counts
        // go to expires_period with the count passed as text, and both show the end date in
        // date_dd_MMM_yyyy format.
        return if(months == 1) String.format(Locale.getDefault(), context.getString(app.R.string.expires_period_one), dateFormat.format(endDate))
        else String.format(Locale.getDefault(), context.getString(app.R.string.expires_period), months.toString(), dateFormat.format(endDate))

    }
    fun getBikeStartDate(context: Context, bike: Bike): Date
    {
        // Parsing throws if app_start_date does not match the general_iso8601_date pattern.
        val bikeStartDate = DateTimeFormat.forPattern(context.getString(app.R.string.general_iso8601_date)).parseDateTime(context.getString(app.R.string.app_start_date)).toDate()
        // A bike created after the start date gets the Monday of its creation week, keeping the
        // time of day. A bike with no creation date, or created on or before the start date, gets
        // the start date itself.
        return if(bike.creationDate != null)
        {
            if(bike.creationDate?.after(bikeStartDate)!!) {
                DateTime(bike.creationDate).withDayOfWeek(1).toDate()
            }
            else bikeStartDate
        }
        else bikeStartDate
    }

    // Set by DelayedShowListener on each animation start and null until then. A new start replaces
    // the earlier handler, so clearHandlerCallbacks reaches only the most recent one.
    private var handler: Handler? = null
    fun clearHandlerCallbacks()
    {
        // A null token removes every pending callback and message of this handler, including the
        // delayed visibility change.
        handler?.removeCallbacksAndMessages(null)
    }
    fun copyToClipboard(activity: Activity, textToCopy: String)
    {
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The clip carries a fixed label, and a short toast confirms the copy.
        clipboard.setPrimaryClip(ClipData.newPlainText("text", textToCopy))
        Toast.makeText(activity, activity.getString(R.string.copied_to_clipboard), Toast.LENGTH_SHORT).show()
    }

    fun dialNumber(context: Context, number: String)
    {
        // ACTION_DIAL only opens the dialer with the number filled in and leaves placing the call
        // to the user, so no call permission is involved. The number goes into the tel: URI as
        // given.
        val callIntent = Intent(Intent.ACTION_DIAL)
        callIntent.setData(Uri.parse("tel:$number"))
        context.startActivity(callIntent)
    }

    // Only the start callback does work. It creates a main-thread Handler and stores it in the
    // object-level field so clearHandlerCallbacks can cancel it. It then posts a change of the
    // view to VISIBLE 100 ms later; end and repeat are ignored.
    class DelayedShowListener internal constructor(private val view: View) : Animation.AnimationListener
    {
        override fun onAnimationStart(animation: Animation)
        {
            handler = Handler(Looper.getMainLooper())
            handler?.postDelayed({ view.visibility = View.VISIBLE }, 100)
        }

        override fun onAnimationEnd(animation: Animation) {}

        override fun onAnimationRepeat(animation: Animation) {}
    }

    fun dismissLoadingDialog(dialogFragment: LoadingDialogFragment?)
    {
        // Tolerates a null dialog. Allowing state loss lets it close even after the host's state
        // was saved.
        dialogFragment?.dismissAllowingStateLoss()
    }

    // Copies each point into an Android Location and uses distanceTo, which measures on the WGS84
    // ellipsoid. Results therefore differ slightly from the sphere used by haversineMeters. The
    // provider names are only labels, and the Float result is widened to Double.
    fun distanceMeters(from: Point, to: Point): Double
    {
        val loc1 = Location("from")
        loc1.latitude = from.latitude()
        loc1.longitude = from.longitude()

        val loc2 = Location("to")
        loc2.latitude = to.latitude()
        loc2.longitude = to.longitude()

        return loc1.distanceTo(loc2).toDouble()
    }

    fun moveCameraTo(map: MapboxMap?, location: com.privalio.ctkit.sdk.data.Location, zoom: Double)
    {
        // Does nothing when map is null. Point.fromLngLat takes longitude first, hence lon before
        // lat, and easeTo animates the move rather than jumping.
        map?.let {
            val update = CameraOptions.Builder()
                .zoom(zoom)
                .center(Point.fromLngLat(location.lon, location.lat))
                .build()

            it.easeTo(update)
        }
    }

    // Each date is formatted with the dateRes pattern through formatDate, and the results fill the
    // patternRes template in the order given. For example, a template with two %s slots and two
    // dates shows both in sequence.
    fun formatDates(context: Context, patternRes: Int, dateRes: Int, vararg date: Date): String = String.format(context.getString(patternRes), *date.map { formatDate(context, dateRes, it) }.toTypedArray())

    // Takes its locale from the first locale of the resource configuration, not from
    // Locale.getDefault() as the other formatters here do.
    fun formatDate(context: Context, dateRes: Int, date: Date): String = SimpleDateFormat(context.resources.getString(dateRes), context.resources.configuration.locales[0]).format(date)

    // 00:03
    // 10:22
    // 01:20:44
    fun formatDuration(duration: Long): String
    {
        // duration is in milliseconds. Example: 3723500 ms is 3723 whole seconds, giving seconds
        // 3, minutes 62 % 60 = 2 and hours 1, so 01:02:03. Hours are not wrapped at 24 and padding
        // never truncates, so 100 hours shows as 100:00:00.
        val seconds = (duration / 1000) % 60
        val minutes = (duration / 1000 / 60) % 60
        val hours = (duration / 1000 / 60 / 60)

        return when
        {
            hours > 0 -> "${padNumber(hours, 2)}:${padNumber(minutes, 2)}:${padNumber(seconds, 2)}"
            else -> "${padNumber(minutes, 2)}:${padNumber(seconds, 2)}"
        }
    }

    fun centerMapOn(point: Location?, map: MapboxMap?, zoom: Double? = 16.0)
    {
        // Returns without moving when either argument is null; otherwise eases the camera to the
        // point at the given zoom, 16 by default.
        if (point == null || map == null) return

        val position = CameraOptions.Builder()
            .zoom(zoom)
            .center(Point.fromLngLat(point.longitude, point.latitude))
            .build()

        map.easeTo(position)
    }

    fun getAddressLine(location: com.privalio.ctkit.sdk.data.Location?, context: Context): String
    {
        // Reverse-geocodes on the calling thread, asking for at most one result. The text falls
        // back in order through street with house number, city, administrative area and country,
        // ending at unrecognized_address; a null location or an empty result goes straight to the
        // last.
        val geocoder = Geocoder(context)

        val address: Address? = location?.let {
            // An IOException from the lookup is not caught here and reaches the caller.
            geocoder.getFromLocation(it.lat, it.lon, 1)?.getOrNull(0)
        }

        // streetName holds the house number, and only when the street name is non-empty. The
        // street branch thus needs both, and joins them as street followed by number.
        val streetName: String? = address?.thoroughfare?.run { if (this.isNotEmpty()) address.subThoroughfare else null }
        val cityName: String? = address?.locality?.run { if (this.isNotEmpty()) address.locality else null }
        val adminArea: String? = address?.adminArea?.run { if (this.isNotEmpty()) address.adminArea else null }
        val countryName: String? = address?.countryName?.run { if (this.isNotEmpty()) address.countryName else null }

        return when
        {
            !streetName.isNullOrEmpty() && !streetName.isNullOrEmpty() -> address?.run { "${address.thoroughfare} ${address.subThoroughfare}" } ?: context.getString(R.string.unrecognized_address)
            !cityName.isNullOrEmpty() -> cityName
            !adminArea.isNullOrEmpty() -> adminArea
            !countryName.isNullOrEmpty() -> countryName
            else -> context.getString(R.string.unrecognized_address)
        }
    }

    fun getLocationOnScreen(view: View?): PointF
    {
        val location = kotlin.IntArray(2)
        // A null view leaves the array at zeros and yields (0, 0); otherwise the point is the
        // view's top-left corner in screen pixels.
        view?.getLocationOnScreen(location)

        return PointF(location[0].toFloat(), location[1].toFloat())
    }

    fun parseQueryParams(uri: Uri): HashMap<String, String>
    {
        return HashMap<String, String>().also {
            // Each parameter name maps to its first decoded value, so a name repeated in the query
            // keeps only that first value.
            uri.queryParameterNames.forEach { paramName ->
                it[paramName] = uri.getQueryParameter(paramName) as String
            }
        }
    }

    fun getScreenHeight(activity: Activity): Int
    {
        val displayMetrics = DisplayMetrics()
        // Fills a fresh DisplayMetrics from the default display; the height is in pixels.
        activity.windowManager.defaultDisplay.getMetrics(displayMetrics)

        return displayMetrics.heightPixels
    }

    fun getCountryCode(context: Context): String?
    {
        // Prefers the SIM's country code, then the network's, accepting only two-letter values and
        // returning them in lower case. The network value is skipped on CDMA phones. Empty or
        // other lengths fall through to null, and any exception, such as a device without a
        // telephony service, also yields null.
        return try
        {
            val manager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            when
            {
                // try to get country code from SIMCard
                manager.simCountryIso != null && manager.simCountryIso.length == 2 -> manager.simCountryIso.lowercase(Locale.getDefault())
                // try to get country code from TelephonyManager service
                manager.phoneType != TelephonyManager.PHONE_TYPE_CDMA &&
                        manager.networkCountryIso != null &&
                        manager.networkCountryIso.length == 2 -> manager.networkCountryIso.lowercase(Locale.getDefault())
                else -> null
            }
        }
        catch (e: Exception)
        {
            null
        }
    }

    fun checkMinAndroidVersion(activity: FragmentActivity, version: String? = null, sharedVersion: String? = null, userVersion: String? =  null): Boolean
    {
        // Returns true when a required minimum version is newer than this build's version and
        // newer than the minimum already recorded, and records it, so each new requirement
        // triggers only once. version overrides the build constant, sharedVersion overrides the
        // stored value and userVersion overrides the account value. Example: build 16.49.0,
        // account 16.50.0, nothing stored: it stores 16.50.0 and returns true, and the next call
        // finds it stored and returns false.
        val androidVersion = "16.49.0"
        val sharedVersion2 = activity.getPreferences().getString("minAndroidVersion", "")
        val accountVersion = AccountStore.instance?.minAndroidVersion
        val componentVersion = version?.run { AppVersion(this) } ?: AppVersion(androidVersion)
        val sVersion = sharedVersion?: sharedVersion2
        val uVersion = userVersion?: accountVersion
        // The returns inside run leave checkMinAndroidVersion itself; with no required version at
        // all, control reaches the final false.
        uVersion?.run {
            if(componentVersion >= AppVersion(uVersion))
                return false
            return when {
                // An empty stored value, the preference default, counts as nothing recorded.
                sVersion == null || sVersion == "" -> {
                    activity.getPreferences().edit().putString("minAndroidVersion", uVersion).apply()
                    true
                }
                AppVersion(uVersion) > AppVersion(sVersion) -> {
                    activity.getPreferences().edit().putString("minAndroidVersion", uVersion).apply()
                    true
                }
                else -> false
            }
        }
            return false
    }

    // The call forms other screens use for the helpers above.

    fun showLoading(fragmentManager: FragmentManager, title: String?): LoadingDialogFragment = createLoadingDialog(fragmentManager, title)

    fun showLoadingDialog(fragmentManager: FragmentManager, title: String?): LoadingDialogFragment = createLoadingDialog(fragmentManager, title)

    fun dismissLoading(dialogFragment: LoadingDialogFragment?) = dismissLoadingDialog(dialogFragment)

    fun showError(context: Context, mainLinear: View, errorHolderFrame: View) = animateErrorHolder(context, mainLinear, errorHolderFrame)

    // Cancels the pending visibility change posted through animateErrorHolder, for use when the
    // screen showing the error is torn down.
    fun cleanUp() = clearHandlerCallbacks()

    // The extension Activity.showNoInternet above compiles to a method with the same JVM
    // signature, so this one needs a distinct JVM name.
    @JvmName("showNoInternetFor")
    fun showNoInternet(activity: Activity) = activity.showNoInternet()

    /** The service cannot be reached: the no-internet screen. */
    fun showUnavailable(activity: Activity) = activity.showNoInternet()

    fun getDeviceCountryCode(context: Context): String? = getCountryCode(context)

    fun moveTo(map: MapboxMap?, location: com.privalio.ctkit.sdk.data.Location, zoom: Double) = moveCameraTo(map, location, zoom)

    fun centerOnLocation(point: Location?, map: MapboxMap?, zoom: Double? = 16.0) = centerMapOn(point, map, zoom)

    /** Opens the FAQ page, whose address is the string [urlRes], over the dashboard's screens. */
    fun openFaq(activity: FragmentActivity, urlRes: Int)
    {
        // Passes the account token, or null without an account. It always uses request code 1 and
        // the nav_host_fragment container, whereas openSupportWebView takes its container as a
        // parameter.
        val page = WebPageArgs.create(AccountStore.instance?.token, activity.getString(urlRes), null)
        FragmentNavigator.openFragment(activity, page, "com.privalio.CustomWebViewFragment", 1, R.id.nav_host_fragment)
    }

    /**
     * Leaves the bike registration flow: its screens come off the back stack, back to the screen
     * that opened it. A flow that is not on the back stack is removed from [containerId].
     */
    fun closeFlow(activity: FragmentActivity, containerId: Int)
    {
        val manager = activity.supportFragmentManager
        // Entries are matched by their exact back stack name, so the flow must have been added to
        // the back stack under REGISTRATION_FLOW to be found.
        val inFlow = (0 until manager.backStackEntryCount).any { manager.getBackStackEntryAt(it).name == REGISTRATION_FLOW }
        if (inFlow)
        {
            // The inclusive pop removes the named entry and every entry above it.
            manager.popBackStack(REGISTRATION_FLOW, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        }
        else
        {
            // Removes whatever fragment occupies the container; an empty container leaves nothing
            // to do.
            manager.findFragmentById(containerId)?.let { manager.beginTransaction().remove(it).commitAllowingStateLoss() }
        }
    }

    /** The back stack name under which NavigationHelper opens the registration flow. */
    private const val REGISTRATION_FLOW = "com.privalio.component.cylevel.activity.BikeRegistrationFragment"
}
