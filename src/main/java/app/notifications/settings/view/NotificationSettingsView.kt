package app.notifications.settings.view

import app.notifications.listener.NotificationSettingListener
import com.privalio.ctkit.sdk.data.NotificationSettings

/** The notification settings screen, as its presenter sees it. */
interface NotificationSettingsView {
    fun onSettingsLoaded(settings: NotificationSettings)
    fun onError(t: Throwable)
}

/** The screen's actions: its toolbar (close, retry) and the toggles of its rows. */
interface NotificationListener : NotificationSettingListener {
    fun closeScreen()
    fun onRetry()
}
