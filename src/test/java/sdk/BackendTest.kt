package sdk

import android.app.Application
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.test.core.app.ApplicationProvider
import api.ApiProvider
import app.store.AppStore
import backend.Backend
import com.privalio.ctkit.sdk.data.User
import com.privalio.ctkit.sdk.service.AuthService
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.rekotlin.Action
import org.rekotlin.ReKotlinInit
import org.rekotlin.Store
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.io.File
import java.time.Instant
import java.util.Date

/**
 * Starts the backend stand-in with the sample data and points the app's SDK at it, on a phone
 * whose network has internet access.
 */
@RunWith(RobolectricTestRunner::class)
abstract class BackendTest {
    protected lateinit var backend: Backend

    @Before
    fun startBackend() {
        backend = Backend.start(File("stubs/backend-sample.json"))
        val app = ApplicationProvider.getApplicationContext<Application>()
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
        ApiProvider.init(app)
        freshStore()
    }

    @After
    fun stopBackend() = backend.stop()

    protected fun signIn(email: String = "anna@example.com", password: String = "anna-pass"): User =
        AuthService().loginWithCredentials(email, password).blockingFirst()

    protected fun date(iso: String): Date = Date.from(Instant.parse(iso))
}

/** The app's store as a new process has it: the store outlives a test, with the last test's rider, bikes and screens' states. */
fun freshStore() {
    val reduce = Store::class.java.getDeclaredMethod("reduce", Action::class.java).apply { isAccessible = true }
    Store::class.java.getDeclaredField("current").apply { isAccessible = true }.set(AppStore.instance, null)
    reduce.invoke(AppStore.instance, ReKotlinInit())
}
