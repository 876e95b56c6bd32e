/*
 * Derives resource key names from one raw key. For example, faq yields the title key
 * settings_item_title_faq and the icon key ic_settings_faq. isSelected is left for the caller to
 * set.
 */
package app.settings

import logging.Logger

class SettingsItem(private val item: String) {
    var titleKey: String? = null
        private set
    var iconKey: String? = null
        private set
    var isSelected: Boolean = false
    var itemName: String? = null
        private set

    init {
        try {
            this.titleKey = "settings_item_title_$item"
            this.iconKey = "ic_settings_$item"
            this.itemName = item
        } catch (e: Exception) {
            Logger.debug(e)
        }
    }
}
