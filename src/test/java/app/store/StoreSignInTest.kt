package app.store

import android.os.Looper
import app.action.LoginAction
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/**
 * Signing in through the store against the backend stand-in: the user effects sign in and load the
 * user, the bike effects load the bikes and select one, and selecting it ends (BikeListEffects
 * answers BikeSetAction with BikeRefreshedAction, which DealerEffects used to turn back into
 * BikeSetAction without end).
 */
class StoreSignInTest : sdk.BackendTest() {

    private fun idleUntil(condition: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(25)
        }
    }

    @Test
    fun signingInLoadsTheUserAndSelectsABike() {
        val store = AppStore.instance
        store.dispatch(LoginAction("anna@example.com", "anna-pass"))
        assertTrue(store.state.loginState.isLoading)

        // The store outlives a test: another rider's user and bikes may still be in it until Anna's come.
        idleUntil { store.state.loginState.isLoaded && store.state.dealersState.isLoaded && store.state.userState.user?.email == "anna@example.com" &&
            store.state.bikeState.bikes.map { it.name } == listOf("Blue commuter", "Weekend bike") && store.state.bikeState.selectedBike == store.state.bikeState.bikes[0] }
        assertTrue(store.state.loginState.isLoaded)
        assertEquals("anna@example.com", store.state.userState.user?.email)
        assertEquals(listOf("Blue commuter", "Weekend bike"), store.state.bikeState.bikes.map { it.name })
        assertEquals(store.state.bikeState.bikes[0], store.state.bikeState.selectedBike)
        assertTrue(store.state.dealersState.isLoaded)
        assertTrue(AccountStoreIsSignedIn())
    }

    private fun AccountStoreIsSignedIn() = account.AccountStore.instance?.session?.isLoggedIn == true
}
