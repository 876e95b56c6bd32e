/*
 * Answers subscription questions from the shared Cube state and dispatches bike actions. Almost
 * every method branches on the session login flag. Logged-in sessions read the new models and
 * match them by their feature text, "connectivity" or "insurance". Other sessions read the old
 * models, matched by SubscriptionType and usually also by their active flag. Defaulted list
 * parameters are read from Cube at call time, so callers can pass their own lists instead.
 */
package app.subscription

import app.account.AccountStore
import app.action.RemoveBikeByIdAction
import app.action.RemoveBikeByImeiAction
import app.action.TextAction
import app.data.SubscriptionType
import app.state.Cube
import com.privalio.ctkit.sdk.data.Bike
import com.privalio.ctkit.sdk.data.CTNewSubscriptionModel
import com.privalio.ctkit.sdk.data.CTSubscriptionModel
import java.util.Date

object SubscriptionChecker {

    /** The call form of ConnectivityPresenter and TheftCaseSummaryFragment. */
    val instance: SubscriptionChecker get() = this

    @Suppress("unused")
    fun allConnectivityEnded(): Boolean {
        // Ended means every started connectivity subscription has an end date or is cancelled, and
        // with none started the answer is also true. New models check cancelDate, while old ones
        // check the cancelled flag, where null counts as not cancelled.
        if (AccountStore.instance?.session?.isLoggedIn == true) {
            val subs = Cube.instance.state.newSubscriptions().value()
                .filter { it.feature == "connectivity" && it.startDate != null }
            if (subs.isEmpty()) {
                return true
            }
            return subs
                .filter { it.endDate == null && it.cancelDate == null }
                .isEmpty()
        } else {
            val subs = Cube.instance.state.subscriptions().value()
                .filter { it.type == SubscriptionType.CONNECTIVITY && it.startDate != null }
            if (subs.isEmpty()) {
                return true
            }
            return subs
                .filter { it.endDate == null && it.cancelled != true }
                .isEmpty()
        }
    }

    /**
     * Ignores the login state. It returns null when the active list has no value or no open-ended
     * connectivity entry.
     */
    fun getConnectivityImei(): String? {
        val subs = Cube.instance.state.activeNewSubscriptions().value() ?: return null
        return subs.firstOrNull { it.feature == "connectivity" && it.endDate == null }?.imei
    }

    /**
     * Returns (true, null) while any matching subscription has no end date. Otherwise it returns
     * (false, the first end date in list order), or (false, null) when nothing matches. Any type
     * other than CONNECTIVITY is matched as "insurance" on the new models.
     */
    fun findSubscriptionEnd(
        type: SubscriptionType,
        allNewSubscriptions: List<CTNewSubscriptionModel> = Cube.instance.state.newSubscriptions()
            .value(),
        allSubscriptions: List<CTSubscriptionModel> = Cube.instance.state.subscriptions()
            .value(),
    ): Pair<Boolean, Date?> {
        if (AccountStore.instance?.session?.isLoggedIn == true) {
            val filter = if (type == SubscriptionType.CONNECTIVITY) "connectivity" else "insurance"
            val subscriptions = allNewSubscriptions.filter { it.feature == filter }
            if (subscriptions.isNotEmpty()) {
                if (subscriptions.any { it.endDate == null }) {
                    return Pair(true, null)
                }
            }
            // Example: end dates [D1, D2] give (false, D1), which is the first found, not
            // necessarily the latest.
            return subscriptions.firstOrNull { it.endDate != null }?.endDate?.let { date ->
                Pair(false, date)
            } ?: Pair(false, null)
        } else {
            // Old models count only when flagged active == true.
            val subscriptions =
                allSubscriptions.filter { it.active == true && it.type == type }
            if (subscriptions.isNotEmpty()) {
                if (subscriptions.any { it.endDate == null }) {
                    return Pair(true, null)
                }
            }
            return subscriptions.firstOrNull { it.endDate != null }?.endDate?.let { date ->
                Pair(false, date)
            } ?: Pair(false, null)
        }
    }

    /**
     * New models count with any connectivity entry. For old models, only the first CONNECTIVITY
     * entry is looked at, and it must have active == true.
     */
    fun hasConnectivitySubscription(): Boolean {
        if (AccountStore.instance?.session?.isLoggedIn == true) {
            return Cube.instance.state.newSubscriptions().value()
                .any { it.feature == "connectivity" }
        } else {
            return Cube.instance.state.subscriptions().value()
                .firstOrNull { it.type == SubscriptionType.CONNECTIVITY }?.active == true
        }
    }

    /**
     * Same rule as the connectivity check, for insurance.
     */
    fun hasInsuranceSubscription(): Boolean {
        if (AccountStore.instance?.session?.isLoggedIn == true) {
            return Cube.instance.state.newSubscriptions().value()
                .any { it.feature == "insurance" }
        } else {
            return Cube.instance.state.subscriptions().value()
                .firstOrNull { it.type == SubscriptionType.INSURANCE }?.active == true
        }
    }

    /**
     * With active null, every match is counted. True counts those without an end date, and false
     * counts those with one. Example: logged in, connectivity end dates [null, D, null] give 3, 2
     * and 1. Old models are first narrowed to active == true.
     */
    fun countSubscriptions(
        type: SubscriptionType,
        active: Boolean? = null,
        newSubscriptions: List<CTNewSubscriptionModel> = Cube.instance.state.newSubscriptions()
            .value(),
        oldSubscriptions: List<CTSubscriptionModel> = Cube.instance.state.subscriptions().value(),
    ): Int {
        if (AccountStore.instance?.session?.isLoggedIn == true) {
            val filter = if (type == SubscriptionType.CONNECTIVITY) "connectivity" else "insurance"
            var filtered = newSubscriptions.filter { it.feature == filter }
            if (active != null) {
                filtered = if (active) {
                    filtered.filter { it.endDate == null }
                } else {
                    filtered.filterNot { it.endDate == null }
                }
            }
            return filtered.size
        } else {
            var filtered =
                oldSubscriptions.filter { it.active == true && it.type == type }
            if (active != null) {
                filtered = if (active) {
                    filtered.filter { it.endDate == null }
                } else {
                    filtered.filterNot { it.endDate == null }
                }
            }
            return filtered.size
        }
    }

    /**
     * Sessions that are not logged in always answer false, whatever list is passed.
     */
    fun hasNextSubscription(newSubscriptions: List<CTNewSubscriptionModel> = Cube.instance.state.newSubscriptions().value()): Boolean {
        if (AccountStore.instance?.session?.isLoggedIn == true) {
            if (newSubscriptions.isEmpty()) {
                return false
            }
            return newSubscriptions.any { it.next != null }
        } else {
            return false
        }
    }

    /**
     * Requests the subscriptions of a newly selected bike: on a connected account, those of its
     * IMEI (TextAction, answered by the subscription effects). A bike without an IMEI has none.
     */
    fun check(bike: Bike) {
        // This gate reads the account's connected flag, not the session login flag the other
        // methods use.
        if (AccountStore.instance?.account?.isConnected == true) {
            bike.imei?.let { Cube.instance.dispatch(TextAction(it)) }
        }
    }

    /**
     * Logged-in sessions remove by IMEI, so a bike without one dispatches nothing. Other sessions
     * remove by bike id.
     */
    fun removeBike(bike: Bike) {
        if (AccountStore.instance?.session?.isLoggedIn == true) {
            bike.imei?.let {
                Cube.instance.dispatch(RemoveBikeByImeiAction(it))
            }
        } else {
            Cube.instance.dispatch(RemoveBikeByIdAction(bike.id))
        }
    }


    /**
     * Reports readiness of the same list that the other queries read for this kind of session.
     */
    fun hasSubscriptionData(): Boolean {
        return if (AccountStore.instance?.session?.isLoggedIn == true) {
            Cube.instance.state.newSubscriptions().isReady()
        } else {
            Cube.instance.state.subscriptions().isReady()
        }
    }

    /**
     * Unlike hasConnectivitySubscription, the old-model branch ignores the active flag, so any
     * CONNECTIVITY entry counts as present.
     */
    fun lacksConnectivitySubscription(): Boolean {
        return if (AccountStore.instance?.session?.isLoggedIn == true) {
            Cube.instance.state.newSubscriptions().value()
                .none { it.feature == "connectivity" }
        } else {
            Cube.instance.state.subscriptions()
                .value().firstOrNull { it.type == SubscriptionType.CONNECTIVITY } == null
        }

    }
}
