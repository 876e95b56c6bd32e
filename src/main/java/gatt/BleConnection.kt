package gatt

import com.polidea.rxandroidble2.RxBleConnection
import gatt.codec.ConnectionState
import io.reactivex.Observable
import io.reactivex.Single
import java.util.UUID

/** An open link to the bike: RxAndroidBle's connection, ready once its services are discovered. */
class BleConnection(private val connection: RxBleConnection) {

    /** The states a link goes through (RxAndroidBle's connection states). */
    enum class State { CONNECTING, CONNECTED, DISCONNECTED, DISCONNECTING }

    fun awaitReady(): Single<ConnectionState> = connection.discoverServices().map { State.CONNECTED }

    fun requestMtu(mtu: Int): Single<Int> = connection.requestMtu(mtu)

    fun readCharacteristic(uuid: UUID): Single<ByteArray> = connection.readCharacteristic(uuid)

    fun writeCharacteristic(uuid: UUID, bytes: ByteArray): Single<ByteArray> = connection.writeCharacteristic(uuid, bytes)

    fun setupNotification(uuid: UUID): Observable<Observable<ByteArray>> = connection.setupNotification(uuid)
}
