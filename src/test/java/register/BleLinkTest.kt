/*
 * Drives the Bluetooth kit against the fake bike from start. The client factory hands out that
 * fake, and then the test connects, authenticates, reads stats, live values and motor values, and
 * writes a lock setting. It polls each step until its result appears. Polling idles the main
 * looper, so results posted there are delivered.
 */
package register

import android.os.Looper
import app.bike5.BikeInfoRepository
import app.bike5.BikeSettingWriter
import app.bike5.BikeStatsFetcher
import app.bike5.BleAuthenticator
import app.client.CtBle
import gatt.BleClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import start.Bike

/** The Bluetooth link to the bike through the kit the application configures (CtBle). */
@RunWith(RobolectricTestRunner::class)
class BleLinkTest {

    /**
     * Polls every 20 ms for up to 5 s, idling the main looper between checks, and fails the test
     * on timeout.
     */
    private fun until(what: String, check: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!check()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    @Test
    fun unsignedValuesStayPositive() {
        // The top bit sits in the last byte, so the bytes are read little-endian; 0x80000000 is
        // 2147483648, which a signed Int would show as negative.
        assertEquals("2147483648", gatt.codec.decodeValue(gatt.format.ValueFormat.UINT32, byteArrayOf(0, 0, 0, 0x80.toByte())))
    }

    @Test
    fun connectsAuthenticatesReadsAndWrites() {
        val bike = Bike()
        // Set before connecting, so the writes below can be read from this fake.
        BleClient.clientFactory = { bike }
        val manager = CtBle.getBleManager()
        val ready = manager.connect(Bike.MAC)!!.test()
        until("the link") { ready.valueCount() > 0 && manager.isConnected }

        // A wrong password's failure status lets the right one be written after it.
        BleAuthenticator.authenticate("0000")
        // Both passwords go to characteristic 1002, so the second wait checks the content to tell
        // the two writes apart.
        until("the wrong password write") { bike.written.any { it.first == Bike.uuid("1002") } }
        BleAuthenticator.authenticate(Bike.PASSWORD)
        until("the password write") { bike.written.any { it.first == Bike.uuid("1002") && String(it.second) == Bike.PASSWORD } }

        val stats = BikeStatsFetcher.getStatsSubject().test()
        BikeStatsFetcher.fetchStats()
        until("the stats") { stats.valueCount() > 0 }
        assertEquals("City Connect", stats.values().last()["bikeType"])
        assertEquals("28", stats.values().last()["wheelDiameter"])

        val live = BikeInfoRepository.bikeInfoSubject.test()
        BikeInfoRepository.refreshBikeInfo()
        until("the live information") { live.valueCount() > 0 }
        assertEquals("42", live.values().last()["bikeRange"])
        assertEquals("80", live.values().last()["bikeBatterySOCPercentage"])
        val motor = BikeInfoRepository.motorInfoSubject.test()
        BikeInfoRepository.refreshMotorInfo()
        until("the motor information") { motor.valueCount() > 0 }
        assertEquals("25", motor.values().last()["bikeWheelSpeed"])

        // The ECU lock setting: on writes 0 (the kit's inverted mapping), which the bike reports back.
        BikeSettingWriter.setEcuLockOnOff(false)
        until("the lock status") { live.values().last()["ecuLockStatus"] == "1" }
        // Passing false yields a written first byte of 1 on characteristic 10A3.
        assertEquals(1, bike.written.last { it.first == Bike.uuid("10A3") }.second[0].toInt())

        manager.disconnect()
        ready.dispose()
    }
}
