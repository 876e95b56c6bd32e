package app.contacts

import com.privalio.ctkit.sdk.data.InviteModel

/** A friend in the emergency contact list, and whether it is chosen. */
class ContactItem(val inviteModel: InviteModel, private var selected: Boolean) {
    fun isSelected() = selected

    fun setSelected(selected: Boolean) {
        this.selected = selected
    }
}
