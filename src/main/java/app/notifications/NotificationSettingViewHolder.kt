/*
 * Holds one toggleable notification setting row in a RecyclerView and is the click handler its
 * binding calls. bind shows the title, remembers the row's setting type and sets the checked state
 * from the matching flag in the item's settings. setListener supplies the receiver for changes. A
 * click flips the checked view and reports the remembered type with the new state, so bind must
 * run before clicks for the correct type to be reported.
 */
package app.notifications

import android.view.View
import androidx.appcompat.widget.AppCompatCheckedTextView
import androidx.recyclerview.widget.RecyclerView
import app.databinding.ItemNotificationSettingBinding
import app.notifications.listener.NotificationSettingClickHandler
import app.notifications.listener.NotificationSettingListener
import app.notifications.settings.items.NotificationSettingItem

//region Notification setting view holder

class NotificationSettingViewHolder internal constructor(private val binding: ItemNotificationSettingBinding) :
    RecyclerView.ViewHolder(binding.root), NotificationSettingClickHandler {

    private var listener: NotificationSettingListener? = null
    /**
     * Stays 0 until bind runs, so a click before that reports type 0.
     */
    private var settingType: Int = 0

    init {
        binding.setHandler(this)
    }

    /**
     * @param notificationSettingsModel - notification settings model
     * @param settingType - setting type
     * */
    fun bind(notificationSettingsModel: NotificationSettingItem, settingType: Int) {
        binding.setTitle(notificationSettingsModel.title)
        this.settingType = settingType
        // 1 moving, 2 motion, 3 battery low, as the rows are ordered. A null flag skips setChecked,
        // so a recycled row keeps its previous checked state.
        when (settingType) {
            1 -> notificationSettingsModel.settings?.movingNotify?.let { binding.setChecked(it) }
            2 -> notificationSettingsModel.settings?.motionNotify?.let { binding.setChecked(it) }
            3 -> notificationSettingsModel.settings?.batteryLowNotify?.let { binding.setChecked(it) }
            else -> notificationSettingsModel.settings?.batteryLowNotify?.let { binding.setChecked(it) }
        }
    }

    fun setListener(listener: NotificationSettingListener) {
        this.listener = listener
    }

    override fun onClick(view: View) {
        val checkedView = view as AppCompatCheckedTextView
        checkedView.isChecked = !checkedView.isChecked
        if (null != listener)
            listener?.onSettingChanged(settingType, checkedView.isChecked)
    }
}
