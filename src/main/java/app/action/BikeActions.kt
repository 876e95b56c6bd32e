package app.action

import app.store.Action
import com.privalio.ctkit.sdk.data.Bike

/** Reloads the bike list. */
class BikesResetAction : Action

class BikesLoadErrorAction(val error: Throwable) : Action

/** Adds a bike to the list and selects it. */
class BikeAddAction(val bike: Bike) : Action

/** Takes the bike with this id out of the list. */
open class BikeRemoveAction(val id: Int) : Action

/**
 * SubscriptionChecker.removeBike: the bike's subscriptions may change (a web shop purchase), so
 * its cached ones are dropped until they are loaded again. The old model's subscriptions are
 * those of the selected bike; the new model's are dropped by the bike's IMEI.
 */
class RemoveBikeByIdAction(val id: Int) : Action

class RemoveBikeByImeiAction(val imei: String) : Action

/** A bike was selected: its state, battery and statistics are reloaded for this id. */
class BikeIdSelectedAction(val bikeId: Int) : Action {
    fun bikeId() = bikeId
}

/** Stores the selected bike id and loads its notification settings. */
class PersistBikeIdAction(val bikeId: Int) : Action

/** Reloads the selected bike. */
class RefreshBikeAction(val bikeId: Int) : Action

/** Starts reloading the bike type. */
class BikeResetAction : Action

class ActionError(val error: Throwable) : Action

/**
 * Loads the features of the bike with this article number (the effects call it bikeId); without
 * one the fallback article number is used.
 */
class FetchAccessoriesAction(val bikeId: String? = null) : Action

class LoadClearAction : Action

/** Switches the bike's power: [enabled] on or off. */
class FlagRefreshAction(private val bikeId: Int, private val enabled: Boolean) : Action {
    fun bikeId() = bikeId
    fun enabled() = enabled
}

class FlagClearAction : Action

class BatteryClearAction : Action

/** Per-bike states are cleared when another bike is selected. */
class ResetVehicleAction : Action

class ResetServicesAction : Action

class ResetTripsAction : Action

/** Dashboard requests: the location dashboard (Connect), the bike (Refresh), statistics (Disconnect). */
class ConnectAction : Action

class RefreshAction : Action

class DisconnectAction : Action

/** Which dashboard is active. */
class SetValueAction(val value: Any?) : Action

/** Today's locations of the bike with this id. */
class ItemsRequestedAction(val id: Int) : Action

class ItemsErrorAction(val error: Throwable) : Action

class ItemsResetAction : Action

/** Locations of the bike [id] between two dates. */
class RangeRequestedAction(val id: Int, val startDate: java.util.Date, val endDate: java.util.Date) : Action

class RangeErrorAction(val error: Throwable) : Action

/** Loads this month's statistics of the bike whose id the effects read as [page]. */
class ListResetAction(val page: Int) : Action {
    val id: Int get() = page
}

class ListErrorAction(val error: Throwable) : Action

class ListClearAction : Action

/** A location-history refresh: the filters start over. */
class RefreshEvent : Action

class LocationsFailedAction : Action
