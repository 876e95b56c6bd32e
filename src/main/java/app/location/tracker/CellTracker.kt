/*
 * Keeps the last device location and GSM cell in the SDK's tracker shapes. update converts the
 * Location and reads the current GSM cell from TelephonyManager. The getters return those values
 * until clear sets both to null. The object's fields are shared across the whole process.
 */
package app.location.tracker

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.telephony.CellInfoGsm
import android.telephony.TelephonyManager
import com.privalio.ctkit.sdk.data.TrackerGeo
import com.privalio.ctkit.sdk.data.TrackerGsm
import com.privalio.ctkit.sdk.data.TrackerLocation

object CellTracker {

    private var lastLocation: TrackerLocation? = null
    private var lastGsm: TrackerGsm? = null

    private fun toTrackerLocation(location: Location): TrackerLocation {
        // Coordinates are stored longitude first, then latitude.
        val geo = TrackerGeo(arrayOf(location.longitude.toFloat(), location.latitude.toFloat()))
        // Accuracy is divided by 5 and truncated, so 23 m gives 4; speed in m/s times 3.6 gives
        // km/h, so 5 m/s gives 18.
        return TrackerLocation(
                location.altitude.toInt(),
                location.bearing.toInt(),
                (location.accuracy / 5).toInt(),
                (location.speed * 3.6).toInt(),
                geo
        )
    }

    /**
     * The permission lint is suppressed, so the caller must already hold the needed location
     * permission.
     */
    @SuppressLint("MissingPermission")
    fun readCellGsm(context: Context): TrackerGsm {
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        val cellInfos = tm.allCellInfo
        // The last GSM cell in the list wins
        var cellInfoGsm: CellInfoGsm? = null
        cellInfos?.forEach {
            if (it is CellInfoGsm) {
                cellInfoGsm = it
            }
        }
        val networkOperator = tm.networkOperator
        // With no operator string or no GSM cell, an empty TrackerGsm is returned.
        if (networkOperator == null || cellInfoGsm == null) {
            return TrackerGsm()
        } else {
            val cellInfo = cellInfoGsm
            // Integer.MAX_VALUE marks an unavailable cid or lac, and then an empty TrackerGsm is
            // returned.
            if (cellInfo.cellIdentity?.cid == Integer.MAX_VALUE ||
                    cellInfo.cellIdentity?.lac == Integer.MAX_VALUE) {
                return TrackerGsm()
            }
            // The operator string is MCC then MNC: "310260" gives 310 and 260, "310" gives a null
            // MNC, and non-digit text makes toInt throw.
            val mcc = if (networkOperator.length < 3) null else networkOperator.substring(0, 3).toInt()
            val mnc = if (networkOperator.length <= 3) null else networkOperator.substring(3).toInt()
            return TrackerGsm(cellInfo.cellIdentity?.cid, cellInfo.cellIdentity?.lac,
                    mcc, mnc)
        }
    }

    fun getLastGsm(): TrackerGsm? = lastGsm

    fun getLastLocation(): TrackerLocation? = lastLocation

    fun clear() {
        lastLocation = null
        lastGsm = null
    }

    fun update(context: Context, location: Location) {
        lastLocation = toTrackerLocation(location)
        lastGsm = readCellGsm(context)
    }

}
