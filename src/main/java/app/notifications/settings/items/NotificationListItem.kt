package app.notifications.settings.items

import com.privalio.ctkit.sdk.data.NotificationSettings

/** One toggle of the notification settings: its title and the settings it shows. */
class NotificationSettingItem(val title: String, var settings: NotificationSettings?) {
    fun update(settings: NotificationSettings) {
        this.settings = settings
    }
}

/** A row of the notification settings list: the header, a setting or the footer text. */
sealed class NotificationListItem(val viewType: Int) {
    class Header(val text: String) : NotificationListItem(HEADER)
    class Setting(val item: NotificationSettingItem) : NotificationListItem(SETTING)
    class Text(val text: String) : NotificationListItem(TEXT)

    companion object {
        const val HEADER = 0
        const val SETTING = 1
        const val TEXT = 2

        fun header(text: String): NotificationListItem = Header(text)
        fun setting(item: NotificationSettingItem): NotificationListItem = Setting(item)
        fun text(text: String): NotificationListItem = Text(text)
    }
}
