/*
 * Authenticates with the bike by writing a password and listening for a status notification.
 * authenticate first subscribes to notifications on the authentication_status characteristic, then
 * writes the password to the password characteristic. Both go through each connection emitted by
 * BleManager.connectionObservable. A status byte of 1 puts a value into authSubject, and once it
 * holds a value, later authenticate calls return early.
 */
package app.bike5

import android.annotation.SuppressLint
import android.util.Log
import app.ble.BleManager
import app.blecharacteristic.Characteristic
import app.bleconnection.BleConnection
import app.client.CtBle
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import java.util.UUID

object BleAuthenticator {
    private val bleManager = CtBle.getBleManager()
    /**
     * Stays empty until a status of 1 arrives; the value stored is 0, and only its presence is
     * checked.
     */
    private val authSubject = BehaviorSubject.create<Int>()
    private val characteristics = listOf(
            Characteristic("password", UUID.fromString("003065A4-1002-11E8-A8D5-435154454348"), listOf()),
            Characteristic("authentication_status", UUID.fromString("003065A4-1003-11E8-A8D5-435154454348"), listOf())
    )

    private fun logPasswordSuccess(bytes: ByteArray) {
        Log.d("Authenticated with: ", bytes[0].toString())
    }

    private fun logPasswordError(error: Throwable) {
        Log.e("authentication failed: ", error.message ?: "")
    }

    private fun subscribeToAuthNotifications() {
        BleManager
                .connectionObservable
                .flatMap { conn -> conn.setupNotification(characteristics[1].uuid) }
                .flatMap { it }
                ?.subscribe(
                        { onAuthSuccess(it) },
                        { onAuthError(it) }
                )
                ?.let { BleManager.getInstance()?.add(it) }
    }

    /**
     * Only status 1 counts as success; after another status authenticate may write a password
     * again. An empty payload throws at bytes[0] before authSubject is set.
     */
    private fun onAuthSuccess(bytes: ByteArray) {
        Log.d("Authentication succes", bytes[0].toString())
        if (bytes[0].toInt() == 1) authSubject.onNext(0)
    }

    private fun onAuthError(error: Throwable) {
        Log.e("authentication failed: ", error.message ?: "")
    }

    private fun sendPassword(password: ByteArray) {
        BleManager.connectionObservable
                .flatMapSingle { conn -> writePassword(password, conn) }
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe({ logPasswordSuccess(it) }, { logPasswordError(it) })
                ?.let { BleManager.getInstance()?.add(it) }
    }

    private fun writePassword(password: ByteArray, conn: BleConnection): Single<ByteArray> {
        return conn.writeCharacteristic(characteristics[0].uuid, password)
    }

    @SuppressLint("CheckResult")
    fun authenticate(password: String) {
        // String.toByteArray encodes as UTF-8, so "1234" is sent as the four bytes 0x31 0x32 0x33
        // 0x34.
        val passwordBytes = password.toByteArray()
        // Skips when disconnected or once a success status has arrived. authSubject is never reset
        // here, so this object authenticates successfully at most once.
        if(bleManager.isConnected == false || authSubject.hasValue()) return
        // The status subscription is made before the password write, so the listener is in place
        // when the bike answers the write.
        subscribeToAuthNotifications()
        sendPassword(passwordBytes)
    }
}
