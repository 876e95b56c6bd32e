/*
 * Builds the rows of a theft case's status timeline from the case's status log. Each builder looks
 * up the first log entry with a given status. When it finds one, it shows the entry's date as
 * day-month-year on top and the hour and minute below. Otherwise it shows the pending string. One
 * tracker is shared through the companion: getOrCreate builds it once and on every call replaces
 * its case. shareDate is loaded from the default preferences at construction, and shareCode and
 * shareDate can be set from outside afterwards.
 */
package app.country2

import android.content.Context
import casestatus.CaseStatusItem
import com.privalio.R
import v5.CaseStatusType
import com.privalio.ctkit.sdk.data.TheftCase
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class TheftCaseTracker(theftCase: TheftCase?, private val context: Context) {

    var theftCase: TheftCase? = theftCase
    var shareCode: String? = null
    var shareDate: Date? = null

    init {
        // A stored 0 is the default for a missing key, so it means no share date and shareDate
        // stays null.
        if (androidx.preference.PreferenceManager.getDefaultSharedPreferences(context).getLong("share_date", 0) != 0L) {
            val lastShareLong = androidx.preference.PreferenceManager.getDefaultSharedPreferences(context).getLong("share_date", 0)
            shareDate =  Date(lastShareLong)
        }
    }

    fun buildReportedStatus() : CaseStatusItem {
        // firstOrNull takes the earliest Reported entry in log order. A null case, a null log or
        // no matching entry all leave date null, and the row then shows the pending text.
        var date = theftCase?.caseStatusLog?.filter {
             it.caseStatus == CaseStatusType.Reported.value
        }?.firstOrNull()?.logDate

        var topText = context.getString(R.string.pending_value)
        var bottomText: String? = null
        var btnVisible = true

        if (date != null) {
            topText = SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(date)
            bottomText = SimpleDateFormat("HH:mm", Locale.getDefault()).format(date)
        }

        // The view-report label and a visible button are returned even while the status is
        // pending.
        return CaseStatusItem(topText, context.getString(R.string.view_report), btnVisible, bottomText)
    }

    fun buildRecoveryStatus(dateReceived: Date?) : CaseStatusItem {
        // An explicit dateReceived takes priority. Only when it is null is the first InRecovery
        // log entry used.
        val date = dateReceived ?: theftCase?.caseStatusLog?.filter {
            it.caseStatus == CaseStatusType.InRecovery.value
        }?.firstOrNull()?.logDate

        var topText = context.getString(R.string.pending_value)
        var bottomText: String? = null

        if (date != null) {
            topText = SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(date)
            bottomText = SimpleDateFormat("HH:mm", Locale.getDefault()).format(date)
        }

        return CaseStatusItem(topText, null,true, bottomText )
    }

    /**
     * Works for any status string, matched by exact equality against caseStatus.
     */
    fun buildStatusItem(status: String) : CaseStatusItem {
        val date = theftCase?.caseStatusLog?.filter {
            it.caseStatus == status
        }?.firstOrNull()?.logDate

        var topText = context.getString(R.string.pending_value)
        var bottomText: String? = null

        if (date != null) {
            topText = SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(date)
            bottomText = SimpleDateFormat("HH:mm", Locale.getDefault()).format(date)
        }

        return CaseStatusItem(topText, null,true, bottomText )
    }



    /** NavigationHelper's call form of the shareDate setter (JVM name kept apart from the property's). */
    @JvmName("assignShareDate")
    fun setShareDate(date: Date?) { shareDate = date }

    /** NavigationHelper's call form of the shareCode setter. */
    @JvmName("assignShareCode")
    fun setShareCode(code: String?) { shareCode = code }

    companion object TheftCaseTrackerFactory {
        private var instance: TheftCaseTracker? = null

        /** The factory itself, as TheftCaseFragment names it. */
        val factory: TheftCaseTrackerFactory get() = this

        /** The tracker, created for [context] on first use (NavigationHelper's form of getOrCreate). */
        fun getInstance(tc: TheftCase?, context: Context): TheftCaseTracker? = getOrCreate(tc, context)

        /**
         * Returns null until getOrCreate or the two-argument getInstance has run at least once.
         */
        fun getInstance(): TheftCaseTracker? {
            return instance
        }

        /**
         * The first caller's context is the one kept. Later calls still return that tracker but
         * always overwrite theftCase with tc, even when tc is null.
         */
        fun getOrCreate(tc: TheftCase?, context: Context) : TheftCaseTracker? {
            if (instance == null) {
                instance = TheftCaseTracker(tc, context)
            }

            instance?.theftCase = tc

            return instance
        }
    }
}
