/*
 * Checks reducer rules by folding actions through appReducer, starting from the state that
 * appReducer builds for ReKotlinInit, so each case takes the same path as a dispatched action. A
 * small envelope builder wraps a list with paging meta for the load actions. The cases cover page
 * counting, the appending of later activity pages, bike selection and removal, and which state
 * slice takes error, login, subscription and user actions.
 */
package app.state.reducers

import app.action.ActivityContextAction
import app.action.ActivityPageLoaded
import app.action.BikeRemoveAction
import app.action.BikeSetAction
import app.action.BikesLoadedAction
import app.action.ConnectionFailed
import app.action.DealersLoadedAction
import app.action.LoginAction
import app.action.LoginFailedAction
import app.action.NewSubscriptionsLoaded
import app.action.RidesLoadedAction
import app.action.SubscriptionsLoaded
import app.action.UpdateUserAction
import app.store.AppState
import app.store.appReducer
import com.privalio.ctkit.sdk.data.Bike
import com.privalio.ctkit.sdk.data.CTActivityModel
import com.privalio.ctkit.sdk.data.CTNewSubscriptionModel
import com.privalio.ctkit.sdk.data.Dealer
import com.privalio.ctkit.sdk.data.Ride
import com.privalio.ctkit.sdk.data.User
import com.privalio.ctkit.sdk.data.pagination.CTMeta
import com.privalio.ctkit.sdk.data.pagination.Envelope
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Rules of the reducers, run through the root reducer as the store runs them. */
@RunWith(RobolectricTestRunner::class)
class ReducerRulesTest {

    /**
     * Each action is applied to the previous result in order, and with no actions the initial
     * state itself is returned.
     */
    private fun reduce(vararg actions: org.rekotlin.Action): AppState =
        actions.fold(appReducer(org.rekotlin.ReKotlinInit(), null)) { state, action -> appReducer(action, state) }

    /**
     * Only the limit varies between cases; the other two CTMeta arguments stay fixed.
     */
    private fun <T : Any> page(items: T, limit: Int) = Envelope<T>().apply {
        meta = CTMeta(0, limit, 100)
        data = items
    }

    @Test
    fun pagesCountPartialPages() {
        val rides = (1..45).map { i -> Ride().apply { id = i } }
        // 45 rides at 20 per page need 20 + 20 + 5, so the page number comes out as 3.
        assertEquals(3, reduce(RidesLoadedAction(page(rides, 20), 1)).ridesState.pageNo)

        val dealers = (1..45).map { i -> Dealer(id = i) }
        // The second load repeats the first five ids, yet the list stays at 45 and the page at 3.
        val state = reduce(DealersLoadedAction(page(dealers, 20)), DealersLoadedAction(page(dealers.take(5), 20)))
        assertEquals(45, state.dealersState.dealers.size)
        assertEquals(3, state.dealersState.page)
    }

    @Test
    fun laterActivityPagesAppend() {
        val first = page(listOf(CTActivityModel(id = "a"), CTActivityModel(id = "b")), 2)
        val second = page(listOf(CTActivityModel(id = "c")), 2)
        assertEquals(listOf("a", "b", "c"), reduce(ActivityPageLoaded(first, 1), ActivityPageLoaded(second, 2)).activities.items.map { it.id })
        // Loaded as page 1 after a page 2, the items hold only that page, so page 1 replaces the
        // items while later pages append.
        assertEquals(listOf("c"), reduce(ActivityPageLoaded(second, 2), ActivityPageLoaded(second, 1)).activities.items.map { it.id })
    }

    @Test
    fun bikeSelectionAndRemoval() {
        val bikes = arrayListOf(Bike(id = 1), Bike(id = 2), Bike(id = 3))
        val loaded = reduce(BikesLoadedAction(bikes), BikeSetAction(bikes[1]))
        assertSame(bikes[1], loaded.bikeState.selectedBike)
        assertTrue(loaded.bikeState.isLoaded)
        val removed = appReducer(BikeRemoveAction(2), loaded)
        assertEquals(listOf(1, 3), removed.bikeState.bikes.map { it.id })
        // With bike 2 gone, the bike field falls to id 1, the first bike that remains.
        assertEquals(1, removed.bikeState.bike?.id)
    }

    @Test
    fun errorsAndAccountActionsReachTheirStates() {
        val failure = IllegalStateException("offline")
        // A connection failure is kept, as the same instance, in the friend list slice.
        assertSame(failure, reduce(ConnectionFailed(failure)).friendListState.error)
        // A failure after a login request ends the loading flag and keeps the exception.
        val login = reduce(LoginAction("a@b.c", "pw"), LoginFailedAction(failure)).loginState
        assertFalse(login.isLoading)
        assertSame(failure, login.error)

        val subscriptions = listOf(CTNewSubscriptionModel(id = "s", feature = "connectivity"))
        assertTrue(reduce(NewSubscriptionsLoaded(subscriptions)).newSubscriptions().isReady())
        // An empty list still counts as ready, so readiness does not depend on having items.
        assertTrue(reduce(SubscriptionsLoaded(emptyList())).subscriptions().isReady())

        val activity = Robolectric.buildActivity(android.app.Activity::class.java).get()
        val signedIn = reduce(UpdateUserAction(User()))
        assertTrue(signedIn.userState.isLoaded)
        // An activity context action on a signed-in state leaves the user null.
        assertNull(appReducer(ActivityContextAction(activity, activity), signedIn).userState.user)
    }
}
