/*
 * Checks shared helpers under Robolectric with the application context. It covers relative date
 * texts against a fixed Joda clock, duration and distance formatting, version comparison and the
 * once-only version result, the endless scroll trigger, photo shrinking, and the mapping of picked
 * URIs to file paths. The date case pins the clock, so the After hook must return Joda to the
 * system clock, or later tests would see the frozen time. The nested provider serves a gallery for
 * the URI case and is registered under the authority that the test queries.
 */
package app.subscription

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.location.Location
import android.net.Uri
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.ui.EndlessScrollListener
import app.util.ImageCompressor
import org.joda.time.DateTime
import org.joda.time.DateTimeUtils
import org.joda.time.LocalDate
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.File

/** The rules of the shared helpers that the screens' texts, paging, photos and update prompt rest on. */
@RunWith(RobolectricTestRunner::class)
class HelperRulesTest {

    private val context = ApplicationProvider.getApplicationContext<android.app.Application>()

    @After
    fun freeClock() = DateTimeUtils.setCurrentMillisSystem()

    @Test
    fun relativeDatesCountCalendarDaysAcrossMonthEnds() {
        // Now is 1 March 2024 at 01:00, so 29 February at 23:30 is only 90 minutes earlier but
        // falls on the previous calendar day.
        DateTimeUtils.setCurrentMillisFixed(DateTime(2024, 3, 1, 1, 0).millis)
        val lateLastNight = DateTime(2024, 2, 29, 23, 30).toDate()
        val text = AppCompatTextView(context)

        AppHelper.setTimeAgoText(context, lateLastNight, text)
        assertEquals("yesterday", text.text.toString())
        AppHelper.setRelativeDateText(context, lateLastNight, text)
        assertEquals("Yesterday 23:30", text.text.toString())
        AppHelper.setTimeAgoText(context, DateTime(2024, 3, 1, 0, 20).toDate(), text)
        // 00:20 is on the same day as now and 40 minutes before it, so the minute form is used.
        assertEquals("40 minutes ago", text.text.toString())

        assertEquals("yesterday", AppHelper.formatTheftCaseDate(context, LocalDate(2024, 2, 29)))
        assertEquals("today", AppHelper.formatTheftCaseDate(context, LocalDate(2024, 3, 1)))
    }

    @Test
    fun ridesDurationAndDistance() {
        // 4,844,000 ms is 4,844 s, which is 1 h 20 min 44 s; 622 s is under an hour and gives
        // 10:22 with no hour field.
        assertEquals("01:20:44", AppHelper.formatDuration(4_844_000))
        assertEquals("10:22", AppHelper.formatDuration(622_000))

        fun at(lat: Double, lon: Double) = Location("test").apply { latitude = lat; longitude = lon }
        // A repeated fix adds nothing (and no NaN that would stick to the ride's sum).
        for (lat in listOf(52.0907, 51.4416, 48.1372)) assertEquals(0.0, AppHelper.distanceKm(at(lat, 5.1214), at(lat, 5.1214)), 1e-9)
        // The two fixes lie about 35 km apart, and the tolerance allows a kilometre either way.
        assertEquals(35.0, AppHelper.distanceKm(at(52.3676, 4.9041), at(52.0907, 5.1214)), 1.0)
    }

    @Test
    fun aNewMinimumVersionIsReportedOnce() {
        // A missing part counts as zero, and parts compare as numbers, so 10 ranks above 9.
        assertEquals(0, AppVersion("1.2").compareTo(AppVersion("1.2.0")))
        assertTrue(AppVersion("1.10") > AppVersion("1.9"))

        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        assertTrue(AppHelper.checkMinAndroidVersion(activity, "16.49.0", userVersion = "17.0.0"))
        // The same arguments a second time return false, so true comes only on the first call.
        assertFalse(AppHelper.checkMinAndroidVersion(activity, "16.49.0", userVersion = "17.0.0"))
        assertTrue(AppHelper.checkMinAndroidVersion(activity, "16.49.0", userVersion = "17.1"))
        // 16.5 compares below 16.49.0 part by part, since 5 is less than 49, and it returns false.
        assertFalse(AppHelper.checkMinAndroidVersion(activity, "16.49.0", userVersion = "16.5"))
    }

    @Test
    fun theNextPageLoadsWhenTheFirstVisibleRowNearsTheEnd() {
        var first = 10
        val manager = object : LinearLayoutManager(context) {
            override fun getItemCount() = 20
            override fun findFirstVisibleItemPosition() = first
            override fun findLastVisibleItemPosition() = first + 6
        }
        val pages = mutableListOf<Int>()
        val listener = object : EndlessScrollListener(manager) {
            override fun onLoadMore(page: Int) {
                pages.add(page)
            }
        }
        val list = RecyclerView(context)

        // With the first visible row at 10 of 20, nothing loads.
        listener.onScrolled(list, 0, 10)
        assertEquals(emptyList<Int>(), pages)
        first = 15
        // At 15 the last visible row, 21, passes the item count, and the listener asks for page 2.
        listener.onScrolled(list, 0, 10)
        assertEquals(listOf(2), pages)
    }

    /** A photo over 1024x700 is shrunk within both limits, keeping its shape. */
    @Test
    fun aWidePhotoShrinksWithinTheLimits() {
        val file = File(context.cacheDir, "wide.png")
        file.outputStream().use { Bitmap.createBitmap(1500, 800, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val bytes = ImageCompressor.loadCompressedImage(file.path).blockingFirst()
        val shrunk = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        // 1500 by 800 is scaled by 1024/1500 to fit the width; 800 times that factor is about 546,
        // which is already under 700.
        assertEquals(1024 to 546, shrunk.width to shrunk.height)
    }

    @Test
    fun pickedPhotosResolveToTheirFile() {
        Robolectric.setupContentProvider(Photos::class.java, "test.photos")
        val resolver = UriPathResolver()

        // A content URI is resolved by querying its _data column, while a file URI yields its path
        // directly.
        assertEquals("/storage/photos/7.jpg", resolver.getFilePath(context, Uri.parse("content://test.photos/images/7")))
        assertEquals("/sdcard/DCIM/bike.jpg", resolver.getFilePath(context, Uri.parse("file:///sdcard/DCIM/bike.jpg")))
    }

    /** A gallery: each image's file lies in its _data column. */
    class Photos : ContentProvider() {
        override fun onCreate() = true
        /**
         * Every query returns one row whose path is built from the URI's last segment, so image 7
         * maps to 7.jpg.
         */
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor =
            MatrixCursor(arrayOf("_data")).apply { addRow(arrayOf("/storage/photos/${uri.lastPathSegment}.jpg")) }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
    }
}
