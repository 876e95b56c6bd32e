/*
 * Reduces subscription-list actions into a NewBikeSubscriptionState, defaulting to
 * FlagStateFactory.create() when the state is null. TextAction starts a load,
 * NewSubscriptionsLoadedAction installs the new list and LoadFailedAction records the error.
 * RemoveBikeByImeiAction removes entries by imei without touching the flags.
 */
package app.state.reducers

import app.action.LoadFailedAction
import app.action.NewSubscriptionsLoadedAction
import app.action.TextAction
import app.state.FlagStateFactory
import app.state.NewBikeSubscriptionState
import app.store.Action

/*
* Flag Reducer
* 
* Note: Action Types
* 
* TextAction 
* LoadFailedAction 
* NewSubscriptionsLoadedAction
* 
*/

object FlagReducer {

    fun reduce(action: Action, state: NewBikeSubscriptionState?): NewBikeSubscriptionState {
        val nextState = state ?: FlagStateFactory.create()

        return when(action) {
            is TextAction -> {
                nextState.copy(
                    isLoading = true,
                    isLoaded = false,
                    error = null
                )
            }

            is NewSubscriptionsLoadedAction -> {
                // error is not cleared here, so an error from an earlier LoadFailedAction stays in
                // the state alongside the loaded list.
                nextState.copy(
                    isLoading = false,
                    isLoaded = true,
                    subscriptions = action.newSubscriptions,
                )
            }

            is app.action.RemoveBikeByImeiAction -> {
                // filter builds a new list that leaves out every subscription whose imei matches.
                // If none matches, the content is unchanged.
                nextState.copy(subscriptions = nextState.subscriptions.filter { it.imei != action.imei })
            }

            is LoadFailedAction -> {
                nextState.copy(
                    isLoading = false,
                    isLoaded = false,
                    error = action.error
                )
            }

            else -> { nextState }
        }
    }
}
