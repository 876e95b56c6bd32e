/*
 * Exercises invites, emergency contacts, theft cases, notification settings, file upload,
 * subscriptions and content for the first sample user. Each test signs in through BackendTest and
 * then reads back through the services what it just changed. The theft test relies on creating and
 * cancelling a case setting and clearing the bike's stolen flag.
 */
package sdk

import com.privalio.ctkit.sdk.data.NotificationSettings
import com.privalio.ctkit.sdk.data.TheftCase
import com.privalio.ctkit.sdk.service.BikeService
import com.privalio.ctkit.sdk.service.ContentService
import com.privalio.ctkit.sdk.service.EmergencyContactService
import com.privalio.ctkit.sdk.service.FileUploadService
import com.privalio.ctkit.sdk.service.InviteService
import com.privalio.ctkit.sdk.service.NotificationSettingsService
import com.privalio.ctkit.sdk.service.SubscriptionService
import com.privalio.ctkit.sdk.service.SubscriptionService2
import com.privalio.ctkit.sdk.service.TheftCaseService
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import types.SubscriptionType

class SharingTheftAndMoreTest : BackendTest() {

    @Test
    fun invitesAndEmergencyContacts() {
        signIn()
        val bike = BikeService().fetchBike(1).blockingFirst()
        // single() requires exactly one open invite for the bike.
        val open = InviteService().fetchOpenInvites(bike).blockingFirst().data.single()
        assertEquals("Carla Smit", open.displayName)
        InviteService().acceptInvite(bike, open.id!!).blockingFirst()
        // Accepting moves the invite into the accepted list, which then holds two.
        assertEquals(2, InviteService().fetchAcceptedInvites(bike).blockingFirst().data.size)
        assertEquals("Ben Jansen", EmergencyContactService().getEmergencyContact(bike).blockingFirst().displayName)
        // Makes the accepted invite a second emergency contact next to the existing one.
        EmergencyContactService().makeEmergencyContact(bike, open.id!!).blockingFirst()
        assertEquals(2, EmergencyContactService().getEmergencyContacts(bike).blockingFirst().size)
        // Resetting returns a new code, which differs from the bike's invite URI as fetched above.
        assertTrue(InviteService().resetInviteCode2(1).blockingFirst() != bike.inviteCodeUri)
    }

    @Test
    fun reportsAndCancelsATheftCase() {
        signIn()
        // blockingGet rather than blockingFirst, since this call returns a single value.
        assertEquals("reported", TheftCaseService().fetchSingleTheftCase(2).blockingGet().caseStatus)
        // The partner in the result is not among the fields set here, so the backend fills it in.
        val case = TheftCaseService().createTheftCase2(TheftCase().apply { bikeId = 1; bikeColor = "blue"; bikeInsured = true }).blockingFirst()
        assertEquals("Insured Recovery", case.partner?.name)
        // Creating a case marks bike 1 stolen, and cancelling it clears the flag again.
        assertTrue(BikeService().fetchBike(1).blockingFirst().stolen)
        assertEquals("PV-77", TheftCaseService().patchTheftCase2(case.id, "PV-77").blockingFirst().policeCaseNumber)
        // The link must point back at the backend's own URL.
        assertTrue(TheftCaseService().createTheftCaseLink2(case.id).blockingFirst().url!!.startsWith(backend.url))
        val cancelled = TheftCaseService().cancelTheftCase2(case.id, "cancelled").blockingFirst()
        // The status log keeps each status in order, not only the latest.
        assertEquals(listOf("reported", "cancelled"), cancelled.caseStatusLog!!.map { it.caseStatus })
        assertTrue(!BikeService().fetchBike(1).blockingFirst().stolen)
    }

    @Test
    fun settingsUploadsSubscriptionsAndContent() {
        signIn()
        val settings = NotificationSettingsService().fetchNotificationSettings(1).blockingFirst()
        settings.speedNotify = true
        NotificationSettingsService().updateNotificationSettings(settings).blockingFirst()
        // Only speedNotify was changed, yet the read-back is compared by equals against a whole
        // expected object. Every stored value must therefore match, not just the changed one.
        assertEquals(NotificationSettings(1, true, false, true, true), NotificationSettingsService().fetchNotificationSettings(1).blockingFirst())

        val bytes = byteArrayOf(1, 2, 3, 4)
        val file = FileUploadService().uploadFile(bytes, "bike.png").blockingFirst()
        // A new OkHttpClient sends nothing from the app's session, so the download URL must work
        // on its own.
        val download = OkHttpClient().newCall(Request.Builder().url(file.downloadUrl!!).build()).execute()
        assertArrayEquals(bytes, download.body!!.bytes())

        val insurance = SubscriptionService().getInsuranceSubscriptions(1).blockingFirst().single()
        assertEquals(SubscriptionType.INSURANCE, insurance.type)
        assertEquals("Safe Ride", insurance.insurance?.provider)
        // The features for the IMEI come back in the order asserted.
        assertEquals(listOf("connectivity", "insurance"), SubscriptionService2().fetchSubscriptionsForImei("356938035643809").blockingFirst().map { it.feature })

        assertEquals("Welcome", ContentService().fetchContent2("welcome").blockingFirst().body?.title)
    }
}
