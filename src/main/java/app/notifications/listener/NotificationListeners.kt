package app.notifications.listener

import android.view.View

/** A row of the notification settings was toggled: [settingType] tells which setting. */
interface NotificationSettingListener {
    fun onSettingChanged(settingType: Int, isChecked: Boolean)
}

/** Clicks on a notification setting row. */
interface NotificationSettingClickHandler {
    fun onClick(view: View)
}
