package app.config

import account.AccountStore

/** Addresses of the app's own web pages, on the backend's web address. */
object AppConfig {

    /** The privacy statement on the backend's web address. */
    fun privacyUrl(): String = "${AccountStore.get()?.config?.webUrl?.removeSuffix("/") ?: ""}/privacy"

    /** The analytics name of the privacy page. */
    fun privacyPageName(): String = "openWeb.privacy"
}
