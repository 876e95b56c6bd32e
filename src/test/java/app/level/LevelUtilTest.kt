/*
 * Checks LevelUtil on a bare FragmentActivity under Robolectric. openLevel adds fragments as named
 * back-stack entries, and a repeat call within the throttle interval is dropped. applyLevelStyle
 * inserts a view into a root that holds an R.id.main child.
 */
package app.level

import android.os.Looper
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.subscription.Throttle
import com.privalio.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Screens open as stacked levels; a second tap within the throttle interval opens nothing. */
@RunWith(RobolectricTestRunner::class)
class LevelUtilTest {

    private val looper get() = shadowOf(Looper.getMainLooper())

    // Throttle keeps its last run in a static, which outlives a test; the test clock does not.
    @Before
    @After
    fun forgetLastRun() {
        Throttle::class.java.getDeclaredField("lastRunTime").apply { isAccessible = true }.setLong(null, 0L)
    }

    private fun dashboard(): FragmentActivity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get().apply {
        setContentView(FrameLayout(this).apply { id = R.id.nav_host_fragment })
    }

    @Test
    fun levelsStackOnTheBackStackAndRepeatedTapsAreDropped() {
        val activity = dashboard()
        val manager = activity.supportFragmentManager
        // With lastRunTime at 0, one second of test clock puts the first openLevel past the
        // throttle.
        looper.idleFor(Duration.ofSeconds(1))

        val first = Fragment()
        LevelUtil.openLevel(activity, first, "first")
        looper.idle()
        assertTrue(first.isAdded)
        // One level has been opened, so the next one is level 2.
        assertEquals(2, LevelUtil.nextLevel(activity))

        LevelUtil.openLevel(activity, Fragment(), "second")
        looper.idle()
        // The immediate repeat is dropped: only the first level's entry is on the back stack.
        assertEquals(1, manager.backStackEntryCount)

        // After 400 ms of test clock, the throttle lets the same call through.
        looper.idleFor(Duration.ofMillis(400))
        val second = Fragment()
        LevelUtil.openLevel(activity, second, "second")
        looper.idle()
        // Each back-stack entry is named by the tag passed to openLevel.
        assertEquals(listOf("first", "second"), (0 until manager.backStackEntryCount).map { manager.getBackStackEntryAt(it).name })

        manager.popBackStackImmediate()
        assertFalse(second.isAdded)
        assertTrue(first.isAdded)
    }

    @Test
    fun levelStyleNeedsTheTemplateAndBacksLevelTwo() {
        val activity = dashboard()
        val root = ConstraintLayout(activity).apply { addView(FrameLayout(activity).apply { id = R.id.main }) }

        // Level 2 puts one view in front of R.id.main, at index 0, and makes the root clickable.
        LevelUtil.applyLevelStyle(root, activity, level = 2)
        assertEquals(2, root.childCount)
        assertEquals(R.id.main, root.getChildAt(1).id)
        assertTrue(root.isClickable)

        // A root without an R.id.main child is refused with an exception.
        assertThrows(Exception::class.java) { LevelUtil.applyLevelStyle(FrameLayout(activity), activity) }
    }
}
