package app.config

import account.AccountStore

/** Addresses of the app's own web pages, on the backend's web address. */
object AppConfig {

    /** The privacy statement, or null while no backend address is known. */
    fun privacyUrl(): String? = AccountStore.get()?.config?.webUrl?.let { "${it.removeSuffix("/")}/privacy" }

    /** The analytics name of the privacy page. */
    fun privacyPageName(): String = "openWeb.privacy"
}
