/*
 * Maps dashboard and reset actions to follow-up actions, reading the selected bike from the
 * current state. ConnectAction, RefreshAction and DisconnectAction each run one loader that
 * dispatches fetch actions for the selected bike, while the three reset actions dispatch fixed
 * sets of clear actions. No service is called here; all work goes out as dispatched actions, sent
 * before the triggering action is passed on with next.
 */
package app.bike3

import app.action.BikeIdSelectedAction
import app.action.CallerAction
import app.action.ConnectAction
import app.action.DealerIdChangedEvent
import app.action.DisconnectAction
import app.action.FetchAccessoriesAction
import app.action.FetchGeofencesAction
import app.action.FlagClearAction
import app.action.GeofencesClearedAction
import app.action.ItemsRequestedAction
import app.action.ListClearAction
import app.action.ListResetAction
import app.action.LoadClearAction
import app.action.RefreshAction
import app.action.RefreshType
import app.action.ResetServicesAction
import app.action.ResetTripsAction
import app.action.ResetVehicleAction
import app.action.RidesClearedAction
import app.action.SetValueAction
import app.action.TripsClearedAction
import app.core.AppState
import app.logging.Logger
import app.store.Action

val dashboardEpic = { dispatch: (Action) -> Unit, getState: () -> AppState? ->
  { next: (Action) -> Unit ->
    { action: Action ->
      when (action) {
        is SetValueAction -> {
          Logger.log("\uD83D\uDC4D dashboard active: ${action.value}")
        }
        is ConnectAction -> {
          Logger.log("⛅️ Location dashboard loading")
          // getState is read when the action arrives, so the loaders see the state before this
          // action has reached next.
          loadLocationDashboard(dispatch, getState())
        }
        is RefreshAction -> {
          Logger.log("\uD83D\uDEB2 Bike dashboard loading")
          loadBikeDashboard(dispatch, getState())
        }
        is DisconnectAction -> {
          Logger.log("\uD83D\uDCCA Statistics dashboard loading")
          loadStatisticsDashboard(dispatch, getState())
        }
        is ResetVehicleAction -> {
          dispatch(LoadClearAction())
          dispatch(FlagClearAction())
        }
        is ResetTripsAction -> {
          dispatch(RidesClearedAction())
          dispatch(GeofencesClearedAction())
          dispatch(TripsClearedAction())
        }
        is ResetServicesAction -> {
          dispatch(ListClearAction())
        }
        else -> {
          // Ignore
        }
      }
      next(action)
    }
  }
}

private fun loadBikeDashboard(
  dispatch: (Action) -> Unit,
  state: AppState?
) {

  val bikesState = state?.bikesState

  val bike = bikesState?.selectedBike

  val articleNumber = bike?.articleNumber

  // Dispatched even with no state or no selected bike, in which case articleNumber is null.
  dispatch(FetchAccessoriesAction(articleNumber))

  if (bike != null) {
    val dealerId = bike.dealerId
    // The dealer event needs both a selected bike and a dealer id; the bike id is selected
    // afterwards, so the order is accessories, dealer, bike.
    if (dealerId != null) {
      dispatch(DealerIdChangedEvent(dealerId))
    }
  }

  if (bike != null) {
    dispatch(BikeIdSelectedAction(bike.id))
  }
}

private fun loadLocationDashboard(
  dispatch: (Action) -> Unit,
  state: AppState?
) {

  val bikesState = state?.bikesState

  val bike = bikesState?.selectedBike

  // Without a selected bike no action is dispatched at all.
  if (bike == null) {
    return
  }
  if (bike.stolen) {
    // A stolen bike only gets its refresh, no geofences or items
    dispatch(CallerAction(bike.id, RefreshType.BIKE_REFRESH))
  } else {
    // For a bike that isn't stolen, geofences are requested before the refresh and items after it.
    dispatch(FetchGeofencesAction(bike.id))

    dispatch(CallerAction(bike.id, RefreshType.BIKE_REFRESH))

    dispatch(ItemsRequestedAction(bike.id))
  }
}

private fun loadStatisticsDashboard(
  dispatch: (Action) -> Unit,
  state: AppState?
) {

  val bikesState = state?.bikesState

  val bike = bikesState?.selectedBike

  // Statistics are reset only for a selected bike that isn't stolen; otherwise nothing is
  // dispatched.
  if (bike == null || bike.stolen) {
    return
  }
  dispatch(ListResetAction(bike.id))
}
