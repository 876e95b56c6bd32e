/*
 * Keeps notification settings with loading, loaded and error flags in a NotificationSettingsState,
 * created by PreferenceStateFactory when the state is null. ListLoadedAltAction and
 * PreferenceLoadedAction both install action.settings. NotificationSettingsAction starts loading
 * while keeping the current settings, whereas PersistBikeIdAction starts loading with the settings
 * cleared. The two error actions split the same way: ListErrorAltAction keeps the settings and
 * PreferenceErrorAction drops them.
 */
package app.state.reducers

import app.action.ListErrorAltAction
import app.action.ListLoadedAltAction
import app.action.NotificationSettingsAction
import app.action.PersistBikeIdAction
import app.action.PreferenceErrorAction
import app.action.PreferenceLoadedAction
import app.state.NotificationSettingsState
import app.state.PreferenceStateFactory
import app.store.Action

/*
* PreferenceReducer
* 
* Note: Action Types
* 
* PersistBikeIdAction 
* PreferenceErrorAction 
* PreferenceLoadedAction 
* NotificationSettingsAction 
* ListLoadedAltAction 
* ListErrorAltAction
*
*/
object PreferenceReducer {

    fun reduce(action: Action, state: NotificationSettingsState?): NotificationSettingsState {
        val nextState = state ?: PreferenceStateFactory.create()

        return when(action) {
            is ListLoadedAltAction -> {
                nextState.copy(
                    isLoading = false,
                    isLoaded = true,
                    notificationSettings = action.settings,
                    error = null
                )
            }

            is NotificationSettingsAction -> {
                nextState.copy(
                    isLoading = true,
                    isLoaded = false,
                    notificationSettings = nextState.notificationSettings,
                    error = null
                )
            }

            is PersistBikeIdAction -> {
                // Setting notificationSettings to null means the state holds no settings at all
                // until ListLoadedAltAction or PreferenceLoadedAction supplies new ones.
                nextState.copy(
                    isLoading = true,
                    isLoaded = false,
                    notificationSettings = null,
                    error = null
                )
            }

            is PreferenceLoadedAction -> {
                nextState.copy(
                    isLoading = false,
                    isLoaded = true,
                    notificationSettings = action.settings,
                    error = null
                )
            }

            is ListErrorAltAction -> {
                nextState.copy(
                    isLoading = false,
                    isLoaded = false,
                    notificationSettings = nextState.notificationSettings,
                    error = action.error
                )
            }

            is PreferenceErrorAction -> {
                // Unlike ListErrorAltAction, this error also discards the current settings, so the
                // state carries only the error.
                nextState.copy(
                    isLoading = false,
                    isLoaded = false,
                    notificationSettings = null,
                    error = action.error
                )
            }

            else -> { nextState }
        }
    }
}
