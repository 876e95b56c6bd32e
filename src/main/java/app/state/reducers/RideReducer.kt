/*
 * Holds a paged list of rides with its meta, a pageNo, loading flags and an error in
 * RidesListState, starting from RideState.create() when the state is null. RidesLoadedAction
 * merges each page into a copy of the current list and recomputes pageNo as the number of
 * meta.limit-sized pages needed to hold all stored rides. RideLoaded and RideDeletedAction update
 * a copy and recompute pageNo the same way when meta is known. Start-of-work actions only flip the
 * flags, and error actions store the error and keep the rides. RidesClearedAction and
 * RidesEndedAction both reset to the factory default.
 */
package app.state.reducers

import app.action.CallerAction
import app.action.DealerErrorAction
import app.action.RideDeletedAction
import app.action.RideLoaded
import app.action.RideSelected
import app.action.RidesClearedAction
import app.action.RidesEndedAction
import app.action.RidesErrorAction
import app.action.RidesFailedAction
import app.action.RidesFilterAction
import app.action.RidesLoadedAction
import app.action.RidesPendingAction
import app.action.RidesRefreshAction
import app.action.RidesResetAction
import app.state.RideState
import app.state.RidesListState
import app.store.Action

/*
* RideReducer
* 
* Note: Action Types
* 
* CallerAction 
* RidesClearedAction 
* RidesErrorAction 
* RidesLoadedAction 
* RidesResetAction 
* RideLoaded 
* RidesFailedAction 
* RidesPendingAction 
* RideSelected 
* DealerErrorAction 
* RidesRefreshAction 
* RideDeletedAction 
* RidesFilterAction 
* RidesEndedAction
*
*/
object RideReducer {

    fun reduce(action: Action, state: RidesListState?): RidesListState {
        val nextState = state ?: RideState.create()

        return when(action) {
            is CallerAction -> {
                // Clearing meta here, as RidesErrorAction also does, makes RideLoaded and
                // RideDeletedAction keep the stored pageNo until a RidesLoadedAction brings new
                // meta.
                nextState.copy(
                    isLoading = true,
                    isLoaded = false,
                    pageNo = nextState.pageNo,
                    rides = nextState.rides,
                    meta = null,
                    error = null
                )
            }

            is RidesClearedAction -> RideState.create()

            is RidesErrorAction -> {
                nextState.copy(
                    isLoading = false,
                    isLoaded = false,
                    pageNo = nextState.pageNo,
                    rides = nextState.rides,
                    meta = null,
                    error = action.error
                )
            }

            is RidesLoadedAction -> {
                // Building a fresh ArrayList leaves the previous state's rides list unchanged
                // while the page is merged.
                val rideList = ArrayList(nextState.rides)

                // Merges a page by id into a new list. Unknown rides are appended. A ride whose
                // stored copy differs replaces it in place. Within one page, the last entry for an
                // id wins.
                action.rides.data.forEach { ride ->
                    if (rideList?.any { it.id == ride.id } != true) {
                        rideList?.add(ride)
                    }

                    rideList?.find { it.id == ride.id }?.let { existingRide ->
                        if (existingRide != ride) {
                            rideList[rideList.indexOf(existingRide)] = ride
                        }
                    }
                }

                // pageNo counts pages over the whole merged list, not the page just received. For
                // example, 25 stored rides with limit 10 give ceil(2.5) = 3, and 20 rides give
                // exactly 2.
                nextState.copy(
                    isLoading = false,
                    isLoaded = true,
                    pageNo = Math.ceil(rideList.size.toDouble() / action.rides.meta.limit).toInt(),
                    rides = rideList,
                    meta = action.rides.meta,
                    error = null
                )
            }

            is RidesResetAction -> {
                nextState.copy(
                    isLoading = true,
                    isLoaded = false,
                    pageNo = nextState.pageNo,
                    rides = nextState.rides,
                    meta = nextState.meta,
                    error = null
                )
            }

            is RideLoaded -> {
                val ride = action.ride

                // Only an existing ride is replaced. A ride whose id is not in the list is ignored
                // rather than appended, so the list size stays the same.
                val rideList = ArrayList(nextState.rides)
                val index = rideList.indexOfFirst { it.id == ride.id }
                if (index >= 0) {
                    rideList.set(index, ride)
                }

                // With meta known, pageNo is recomputed as ceil(size / meta.limit) from the
                // unchanged size. Without meta, the previous pageNo is kept.
                val meta = nextState.meta

                nextState.copy(
                    isLoading = false,
                    isLoaded = true,
                    pageNo =
                        if (meta != null) {
                            Math.ceil(rideList.size.toDouble() / meta.limit).toInt()
                        } else {
                            nextState.pageNo
                        },
                    rides = rideList,
                    meta = nextState.meta,
                    error = null
                )
            }

            is RidesFailedAction -> {
                nextState.copy(
                    isLoading = false,
                    isLoaded = false,
                    pageNo = nextState.pageNo,
                    rides = nextState.rides,
                    meta = nextState.meta,
                    error = action.error
                )
            }

            is RidesPendingAction -> {
                nextState.copy(
                    isLoading = true,
                    isLoaded = false,
                    pageNo = nextState.pageNo,
                    rides = nextState.rides,
                    meta = nextState.meta,
                    error = null
                )
            }

            is RideSelected -> {
                val ride = action.ride

                // Replaces the matching ride the same way as RideLoaded, but pageNo is copied
                // rather than recomputed.
                val rideList = ArrayList(nextState.rides)
                val index = rideList.indexOfFirst { it.id == action.ride.id }

                if (index >= 0) {
                    rideList.set(index,  ride)
                }

                nextState.copy(
                    isLoading = false,
                    isLoaded = true,
                    pageNo = nextState.pageNo,
                    rides = rideList,
                    meta =  nextState.meta,
                    error = null
                )
            }

            is DealerErrorAction -> {
                // DealerErrorAction is also handled by DealerReducer, so one such action sets an
                // error in both states when both reducers receive it.
                nextState.copy(
                    isLoading = false,
                    isLoaded = false,
                    pageNo = nextState.pageNo,
                    rides = nextState.rides,
                    meta = nextState.meta,
                    error = action.error
                )
            }

            is RidesRefreshAction -> {
                nextState.copy(
                    isLoading = true,
                    isLoaded = false,
                    pageNo = nextState.pageNo,
                    rides = nextState.rides,
                    meta = nextState.meta,
                    error = null
                )
            }

            is RideDeletedAction -> {
                // filter drops every ride with this id and returns a new list. With meta known and
                // limit 10, deleting one ride from 21 lowers pageNo from ceil(2.1) = 3 to 2.
                val updatedRides = nextState.rides.filter { it.id != action.id }

                val meta = nextState.meta

                nextState.copy(
                    isLoading = false,
                    isLoaded = true,
                    pageNo =
                        if (meta != null) {
                            Math.ceil(updatedRides.size.toDouble() / meta.limit).toInt()
                        } else {
                            nextState.pageNo
                        },
                    rides = ArrayList(updatedRides),
                    meta = nextState.meta,
                    error = null
                )
            }

            is RidesFilterAction -> {
                // RidesFilterAction carries an error and is treated as a failure: loading stops
                // and the error is stored while rides, meta and pageNo stay as they were.
                nextState.copy(
                    isLoading = false,
                    isLoaded = false,
                    pageNo = nextState.pageNo,
                    rides = nextState.rides,
                    meta = nextState.meta,
                    error = action.error
                )
            }

            is RidesEndedAction -> {
                // Ending rides discards the list, meta and pageNo entirely, giving the same result
                // as RidesClearedAction.
                RideState.create()
            }

            else -> { nextState }
        }
    }
}
