package rest

import android.Manifest
import android.app.Application
import android.bluetooth.BluetoothManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.test.core.app.ApplicationProvider
import api.ApiProvider
import app.action.LoginAction
import app.level.LevelUtil
import app.subscription.Throttle
import app.troubleshooting3.TroubleshootingChecker
import app.store.AppStore
import backend.Backend
import com.privalio.R
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.io.File
import java.time.Duration
import java.util.concurrent.TimeUnit

/**
 * The backend stand-in with the sample data, a phone on Wi-Fi with Bluetooth on and location
 * allowed, and the app's screens opened as levels the way the dashboard opens them. Timed waits
 * of the app (RxJava's computation scheduler) follow [clock].
 */
@RunWith(RobolectricTestRunner::class)
abstract class RestTest {
    protected lateinit var backend: Backend
    protected val app: Application get() = ApplicationProvider.getApplicationContext()
    protected val clock = TestScheduler()

    @Before
    fun startBackend() {
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        backend = Backend.start(File("stubs/backend-sample.json"))
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(app.getSystemService(BluetoothManager::class.java).adapter).setEnabled(true)
        ApiProvider.init(app)
        // The troubleshooting checker is made once, for the application of its first test.
        TroubleshootingChecker::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }

    private val activities = ArrayList<ActivityController<AppCompatActivity>>()

    @After
    fun stopBackend() {
        // The screens end with the test: the store and the app's statics outlive it.
        activities.forEach { it.pause().stop().destroy() }
        shadowOf(Looper.getMainLooper()).idle()
        backend.stop()
        RxJavaPlugins.reset()
    }

    /** Runs the app (main looper, its clock a second on each round) until [condition] holds. */
    protected fun idleUntil(what: String, condition: () -> Boolean) {
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            clock.advanceTimeBy(1, TimeUnit.SECONDS)
            Thread.sleep(20)
        }
        throw AssertionError("timed out: $what")
    }

    /** Signs Anna in through the store and waits for her selected bike and its state. */
    protected fun signIn() {
        val store = AppStore.instance
        // The store outlives a test: its subscriptions count once loaded anew.
        val before = store.state.newSubscriptionsState
        store.dispatch(LoginAction("anna@example.com", "anna-pass"))
        idleUntil("sign-in") { store.state.bikeState.selectedBike != null && store.state.bikeStateModel.model() != null && store.state.newSubscriptionsState.let { it !== before && it.isLoaded } }
    }

    /** An activity with the dashboard's screen container, where levels open. */
    protected fun host(): AppCompatActivity {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().also { activities += it }.get()
        activity.setContentView(FrameLayout(activity).apply { id = R.id.nav_host_fragment })
        // Levels open at most every 350 ms of the phone's clock, which starts anew with each test
        // while the throttle keeps the last test's time.
        Throttle::class.java.getDeclaredField("lastRunTime").apply { isAccessible = true }.setLong(null, 0)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        return activity
    }

    /** [fragment] opened as a level under [tag], the way the bike settings open their screens. */
    protected fun open(fragment: Fragment, tag: String): AppCompatActivity {
        val activity = host()
        LevelUtil.openLevel(activity, fragment, tag)
        idleUntil("screen") { fragment.view != null }
        return activity
    }
}
