/*
 * Folds dealer and theft-case actions into a DealerState, starting from
 * DealerStateFactory.create() when no state exists yet. DealersRequestedAction, DealerSyncAction
 * and TheftCaseReportedAction set the loading flag and clear the error while keeping the theft
 * case. TheftCaseLoadedAction stores the loaded case and marks it loaded. The two error actions
 * differ only in that DealersErrorAction also drops the stored theft case. Any other action
 * returns the state unchanged, so actions meant for other states pass through untouched.
 */
package app.state.reducers

import app.action.DealerErrorAction
import app.action.DealerSyncAction
import app.action.DealersErrorAction
import app.action.DealersRequestedAction
import app.action.TheftCaseLoadedAction
import app.action.TheftCaseReportedAction
import app.state.DealerState
import app.state.DealerStateFactory
import app.store.Action

/*
* DealerReducer
* 
* Note: Action Types
* 
* DealersErrorAction 
* DealerErrorAction 
* DealersRequestedAction 
* DealerSyncAction 
* TheftCaseReportedAction 
* TheftCaseLoadedAction
*
*/
object DealerReducer {

    fun reduce(action: Action, state: DealerState?): DealerState {
        // A null state means nothing has been reduced yet, so the factory default is the base for
        // the first action.
        val nextState = state ?: DealerStateFactory.create()

        return when(action) {
            is DealersRequestedAction -> {
                nextState.copy(
                    isLoading = true,
                    isLoaded = false,
                    error = null,
                    theftCase = nextState.theftCase
                )
            }

            is DealerErrorAction -> {
                nextState.copy(
                    isLoading = false,
                    isLoaded = false,
                    error = action.error,
                    theftCase = nextState.theftCase
                )
            }

            is DealersErrorAction -> {
                // Unlike DealerErrorAction, this branch discards the theft case. theftCase then
                // reads null until a TheftCaseLoadedAction supplies a new one.
                nextState.copy(
                    isLoading = false,
                    isLoaded = false,
                    error = action.error,
                    theftCase = null
                )
            }

            is DealerSyncAction -> {
                nextState.copy(
                    isLoading = true,
                    isLoaded = false,
                    error = null,
                    theftCase = nextState.theftCase
                )
            }

            is TheftCaseReportedAction -> {
                nextState.copy(
                    isLoading = true,
                    isLoaded = false,
                    error = null,
                    theftCase = nextState.theftCase
                )
            }

            is TheftCaseLoadedAction -> {
                nextState.copy(
                    isLoading = false,
                    isLoaded = true,
                    error = null,
                    theftCase = action.theftCase
                )
            }

            else -> { nextState }
        }
    }
}
