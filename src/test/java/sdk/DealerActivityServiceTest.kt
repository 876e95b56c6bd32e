/*
 * Pages through dealers and activities for the signed-in user. It links a dealer to bike 1 and
 * dismisses an activity. The last step makes the backend refuse the access token before re-reading
 * the activities.
 */
package sdk

import api.ApiProvider
import com.privalio.ctkit.sdk.service.ActivityService
import com.privalio.ctkit.sdk.service.DealerService
import org.junit.Assert.assertEquals
import org.junit.Test

class DealerActivityServiceTest : BackendTest() {

    @Test
    fun pagesDealersAndLinksOneToABike() {
        signIn()
        // With two per page and three dealers, the second page holds just one.
        val page = DealerService().fetchDealersPage(2, 2).blockingFirst()
        assertEquals(3, page.meta.totalRecords)
        assertEquals(listOf("E-Bike Zuid"), page.data.map { it.name })
        assertEquals(52.0915, DealerService().fetchDealers(1).blockingFirst().location!!.lat, 1e-6)
        // The link shows up as the dealer id on bike 1 when the bike is fetched again.
        DealerService().fetchDealerBike(3, 1).blockingFirst()
        assertEquals(3, DealerService().fetchBike(1).blockingFirst().dealerId)
    }

    @Test
    fun pagesAndDismissesActivities() {
        signIn()
        val page = ActivityService().fetchActivitiesPage(1, 10).blockingFirst()
        // Activities come newest id first.
        assertEquals(listOf("2", "1"), page.data.map { it.id })
        ActivityService().dismissActivity2("2").blockingAwait()
        // the activity centre started with the user's token; once refused it fetches its own JWT
        backend.tokens.remove(ApiProvider.getTokenStore().getCredentials().accessToken)
        // After the token is refused and replaced, the dismissed activity is still gone.
        assertEquals(listOf("1"), ActivityService().fetchActivitiesPage(1, 10).blockingFirst().data.map { it.id })
    }
}
