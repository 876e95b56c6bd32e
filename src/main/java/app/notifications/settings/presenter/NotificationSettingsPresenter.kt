package app.notifications.settings.presenter

import app.action.NotificationSettingsAction
import app.notifications.settings.view.NotificationSettingsView
import app.state.NotificationSettingsState
import app.store.AppStore
import app.store.StoreSubscriber
import base.BasePresenter2
import com.privalio.ctkit.sdk.data.NotificationSettings

/**
 * Shows the selected bike's notification settings from the store (the settings effects load them
 * when a bike is selected) and sends changed settings through the store.
 */
class NotificationSettingsPresenter : BasePresenter2<NotificationSettingsView>(), StoreSubscriber<NotificationSettingsState> {

    override fun attach(view: NotificationSettingsView) {
        super.attach(view)
        AppStore.instance.subscribe(this) { it.select { state -> state.notificationSettingsState }.skipRepeats() }
    }

    override fun detach() {
        AppStore.instance.unsubscribe(this)
        super.detach()
    }

    override fun onStateChanged(state: NotificationSettingsState) {
        val settings = state.notificationSettings
        val error = state.error
        if (error != null) {
            view?.onError(error)
        } else if (state.isLoaded && settings != null) {
            view?.onSettingsLoaded(settings)
        }
    }

    fun updateSettings(settings: NotificationSettings) {
        AppStore.instance.dispatch(NotificationSettingsAction(settings))
    }
}
