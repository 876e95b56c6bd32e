package account

import android.app.Activity
import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import api.ApiProvider
import app.action.ActivityContextAction
import app.store.AppStore
import app.subscription.Throttle
import backend.Backend
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FcmBroadcastProcessor
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import start.Device
import java.io.File
import java.time.Duration

/** The app started as the program starts it (start.Device) against the backend stand-in's sample data. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
abstract class AccountTest {
    protected lateinit var backend: Backend
    protected lateinit var device: Device
    protected val app: Application get() = ApplicationProvider.getApplicationContext()

    @Before
    fun startApp() {
        backend = Backend.start(File("stubs/backend-sample.json"))
        ApiProvider.init(app)
        // The store outlives a test: the previous test's user is signed out of it.
        AppStore.instance.dispatch(ActivityContextAction(Robolectric.buildActivity(Activity::class.java).get(), app))
        shadowOf(app).clearNextStartedActivities()
        sdk.freshStore()
        // Crashlytics ends the process on an uncaught exception when no handler follows its own (an earlier app's Firebase
        // work may fail while Firebase is replaced): one process runs all tests, so it is printed, as Java does.
        Thread.setDefaultUncaughtExceptionHandler { thread, e -> System.err.println("Exception in thread \"${thread.name}\""); e.printStackTrace() }
        // Firebase outlives a test as the store does: it starts anew with this test's app, as in a new process.
        if (FirebaseApp.getInstance().applicationContext !== app) {
            FirebaseApp.clearInstancesForTest()
            FcmBroadcastProcessor.reset()
            FirebaseApp.initializeApp(app)
        }
        // The clock starts anew with each test while the app's throttles keep their last time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10))
        Throttle::class.java.getDeclaredField("lastRunTime").apply { isAccessible = true }.setLong(null, 0)
        device = Device(app)
    }

    @After
    fun stop() {
        // The app's screens end with the test, as the store and the app's statics outlive it.
        while (device.current() != null) {
            device.current()!!.finish()
            device.idle()
        }
        backend.stop()
    }

    /** Runs device commands; returns what they printed and the screen after the last. */
    protected fun run(vararg commands: String): String =
        commands.joinToString("") { device.command(it) } + device.screen()

    /** Lets the app run until [test] holds for what it printed since and its screen. */
    protected fun await(what: String, test: (String) -> Boolean): String {
        var printed = ""
        val end = System.currentTimeMillis() + 20_000
        while (true) {
            printed += device.command("screen")
            val seen = printed + device.screen()
            if (test(seen)) return seen
            check(System.currentTimeMillis() < end) { "timed out: $what\n$seen" }
        }
    }

    protected fun user(id: Int) = backend.store.find("users", id)!!

    protected fun signedInEmail(): String? = AppStore.instance.state.userState.user?.email
}
