/*
 * Reduces item-list actions into an ItemListState whose list is filled from locations.
 * ItemListStateFactory.create() serves as the default for a null state and is also the result of
 * ItemsResetAction. A new request and an error both empty the list, and of the shown branches only
 * LocationsLoadedAction puts items into it.
 */
package app.state.reducers

import app.action.ItemsErrorAction
import app.action.ItemsRequestedAction
import app.action.ItemsResetAction
import app.action.LocationsLoadedAction
import app.state.ItemListState
import app.state.ItemListStateFactory
import app.store.Action

/*
* ItemListReducer
* 
* Note: Action Types
* 
* ItemsRequestedAction ItemsErrorAction  LocationsLoadedAction  ItemsResetAction
*
*/
object ItemListReducer {

    fun reduce(action: Action, state: ItemListState?): ItemListState {
        val nextState = state ?: ItemListStateFactory.create()

        return when(action) {
            is ItemsRequestedAction -> {
                nextState.copy(
                    isLoading = true,
                    isLoaded = false,
                    list = mutableListOf(),
                    error = null
                )
            }

            is ItemsResetAction -> ItemListStateFactory.create()

            is ItemsErrorAction -> {
                nextState.copy(
                    isLoading = false,
                    isLoaded = false,
                    list = mutableListOf(),
                    error = action.error
                )
            }

            is LocationsLoadedAction -> {
                nextState.copy(
                    isLoading = false,
                    isLoaded = true,
                    list = action.locations,
                    error = null
                )
            }

            else -> { nextState }
        }
    }
}
