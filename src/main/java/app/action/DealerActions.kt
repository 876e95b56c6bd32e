package app.action

import app.store.Action
import com.privalio.ctkit.sdk.data.Bike

/** The bike's dealer has this id: it is loaded. */
class DealerIdChangedEvent(val id: Int) : Action

/** Requests the dealers (theft case) of the bike with this id. */
class DealersRequestedAction(val bikeId: Int) : Action {
    constructor(bike: Bike) : this(bike.id)
}

/** Loads dealer page [page] (1-based). */
class DealersClearAction(val page: Int) : Action

/** The last dealer page is in. */
class DealersEmptyAction : Action

class DealersPageStartAction : Action

/** Reloads the bike with this id. */
class DealersPageResetAction(val bikeId: Int) : Action

class DealersSetFilterAction(val error: Throwable) : Action

class DealersFailAction(val error: Throwable) : Action

class DealersLoadErrorAction(val error: Throwable) : Action

class DealersPageErrorAction(val error: Throwable) : Action

class DealersErrorAction(val error: Throwable) : Action

class DealerErrorAction(val error: Throwable) : Action

class DealerSyncAction : Action

/** Loads the subscriptions of the dealer with this id. */
class FilterResetAction(val dealerId: Int) : Action

class ReportTheftFailedAction(val error: Throwable) : Action
