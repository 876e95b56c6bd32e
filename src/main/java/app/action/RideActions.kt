package app.action

import app.store.Action
import com.privalio.ctkit.sdk.data.Ride

/** Why rides are requested: reload from the first page, or the next page. */
enum class RideActionType {
    BIKE_REFRESH,
    LOAD_MORE
}

typealias RefreshType = RideActionType

class RidesLoadingAction : Action

class RidesClearedAction : Action

class RidesEndedAction : Action

class TripsClearedAction : Action

class RidesErrorAction(val error: Throwable) : Action

class RidesFailedAction(val error: Throwable) : Action

class RidesFilterAction(val error: Throwable) : Action

/** Saves this ride. */
class RidesPendingAction(val ride: Ride) : Action

/** Creates [ride] for the bike [bikeId]. */
class RidesResetAction(val bikeId: Int, val ride: Ride) : Action

/** Deletes the ride with this id. */
class RidesRefreshAction(val rideId: Int) : Action

class RideDeletedAction(val id: Int) : Action

class RideDeleteFailedAction(val error: Throwable) : Action

class RideUpdatedAction(val ride: Ride) : Action

class RideUpdateFailedAction(val error: Throwable) : Action

/** Loads the statistics of the current period again. */
class TripResetAction : Action

/** Moves the statistics period one step forward or back. */
class TripRefreshAction(val forward: Boolean) : Action
