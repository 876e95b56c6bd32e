/*
 * Loads and updates notification settings through NotificationSettingsService. PersistBikeIdAction
 * triggers a fetch and NotificationSettingsAction an update. A successful update is dispatched as
 * ListLoadedAltAction, which this same epic turns into PreferenceLoadedAction, so both paths end
 * in the same loaded action. Errors stay separate: PreferenceErrorAction for a fetch,
 * ListErrorAltAction for an update.
 */
package app.bike3

import app.action.ListErrorAltAction
import app.action.ListLoadedAltAction
import app.action.NotificationSettingsAction
import app.action.PersistBikeIdAction
import app.action.PreferenceErrorAction
import app.action.PreferenceLoadedAction
import app.core.AppState
import app.core.disposables
import app.store.Action
import com.privalio.ctkit.sdk.data.NotificationSettings
import com.privalio.ctkit.sdk.service.NotificationSettingsService

val notificationSettingsEpic = { dispatch: (Action) -> Unit, _: () -> AppState? ->
  { next: (Action) -> Unit ->
    { action: Action ->
      when (action) {
        is PersistBikeIdAction -> {
          loadSettings(action.bikeId, dispatch)
        }
        is NotificationSettingsAction -> {
          updateSettings(action.settings, dispatch)
        }
        is ListLoadedAltAction -> {
          // Relays an update result so the store receives it the same way as a fetched result.
          dispatch(PreferenceLoadedAction(action.settings))
        }
        else -> {
          // Ignore
        }
      }

      next(action)
    }
  }
}

private fun updateSettings(
  settings: NotificationSettings,
  dispatch: (Action) -> Unit
) {

  // The parameter shadows the outer settings, so the settings the service returns are dispatched,
  // not the ones that were sent.
  fun settingsUpdated(settings: NotificationSettings) {
    dispatch(ListLoadedAltAction(settings))
  }

  fun updateError(t: Throwable) {
    dispatch(ListErrorAltAction(t))
  }

  val disposable = NotificationSettingsService()
    .updateNotificationSettings(settings)
    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
    .subscribe(
      ::settingsUpdated
      , ::updateError
    )
  disposables.add(disposable)
}

private fun loadSettings(
  imei: Int,
  dispatch: (Action) -> Unit
) {

  fun settingsLoaded(settings: NotificationSettings) {
    dispatch(PreferenceLoadedAction(settings))
  }

  fun loadError(t: Throwable) {
    dispatch(PreferenceErrorAction(t))
  }

  // The bike id from PersistBikeIdAction is what arrives here as imei.
  val disposable = NotificationSettingsService()
    .fetchNotificationSettings(imei)
    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
    .subscribe(
      ::settingsLoaded
      , ::loadError
    )
  disposables.add(disposable)
}
