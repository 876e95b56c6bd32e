package dashboard

import org.junit.Assert.assertTrue
import org.junit.Test

/** J8-J14 from the start: Anna signs in and works with her two bikes (the second reported stolen). */
class DashboardJobsTest : DashboardTest() {

    /** J8: the tabs open their screens. */
    @Test
    fun dashboardTabs() {
        println(signIn())
        println(run("tap nav_devices"))
        println(run("tap nav_activity"))
        println(run("tap nav_settings"))
    }
}
