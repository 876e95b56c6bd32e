package account

import java.util.Date

/**
 * The signed-in account: its session (from the SDK's token store), the account and brand
 * settings the screens read, and the subscription contract. Reached as account.AccountStore,
 * app.account.AccountStore, store.AccountStore and AccountStoreHolder, with the call forms
 * instance / instance() / get() / getInstance() / current() / currentAccount.
 *
 * No remote configuration service exists in the app, so the settings are this build's values:
 * every feature on, nothing restricted.
 */
class AccountStore private constructor() {

    /** Credentials of the signed-in user, or null when nobody is signed in. */
    private val credentials: app.auth.Credentials?
        get() = credentialsSource()

    val session: Session2 = Session2 { credentials }

    fun session(): Session2 = session

    /** The access token of the session, null when signed out. */
    val token: String?
        get() = credentials?.accessToken

    @JvmName("tokenValue")
    fun getToken(): String? = token

    val config = Config()

    @JvmName("configValue")
    fun getConfig(): Config = config

    val account = Account()

    @JvmName("accountValue")
    fun getAccount(): Account = account

    /** The filters (remote_config_fields) this account may use. */
    val configFields: List<String> = listOf("route", "geofence", "dealer", "range")

    val configState = ConfigState()

    /** The lowest app version the account supports; null: no limit. */
    val minAndroidVersion: String? = null

    private val settings = Settings()

    fun settings(): Settings = settings

    @JvmName("settingsValue")
    fun getSettings(): Settings = settings

    private val contract = Contract()

    fun contract(): Contract = contract

    /** The account's brand and web settings. */
    class Config {
        /** The address of the backend that the app uses (set by the SDK's ApiProvider). */
        var baseUrl: String? = null
        val domain: String? get() = baseUrl?.let { android.net.Uri.parse(it).host }
        val webUrl: String? get() = baseUrl
        val supportedLanguages: List<String> = listOf("en", "nl", "de", "fr")
        fun isActivationCodeVisible(): Boolean = true
        fun canManageSubscription(): Boolean = true
        fun isOnboardingDone(): Boolean = false
    }

    class Account {
        /** Connected accounts look subscriptions up by the bikes' IMEI. */
        val isConnected: Boolean = true
        /** The OAuth client secret; this app is a public client. */
        val clientSecret: String? = null
        fun isWebManaged(): Boolean = false
        fun isRidingEnabled(): Boolean = true
    }

    class ConfigState {
        val isSubBrand: Boolean = false
    }

    class Settings {
        fun isEnabled(): Boolean = true
        fun isNotificationsEnabled(): Boolean = true
    }

    /** The subscription contract; the account has none of its own. */
    class Contract {
        val isActive: Boolean = false
        /** The day the contract started, as day-month-year (dd-MM-yyyy). */
        fun startDate(): String? = null
    }

    /** The holder of the one account store. */
    object AccountStoreHolder {
        @JvmStatic
        fun getInstance(): AccountStore? = AccountStore.instance

        @JvmStatic
        fun get(): AccountStore? = AccountStore.instance
    }

    companion object {
        /**
         * Where the session's credentials come from: the token store of the SDK's session (its
         * ApiProvider sets this when the session starts; until then the session is started here).
         */
        @JvmStatic
        var credentialsSource: () -> app.auth.Credentials? = {
            api.ApiProvider.sessionOrNull()?.let { api.ApiProvider.getTokenStore().getCredentials() }
                ?.takeIf { it.refreshToken != null }
        }

        private val store = AccountStore()

        @get:JvmName("instanceValue")
        val instance: AccountStore?
            get() = store

        fun instance(): AccountStore? = store

        fun getInstance(): AccountStore? = store

        fun get(): AccountStore? = store

        fun current(): AccountStore? = store

        val currentAccount: AccountStore?
            get() = store
    }
}

typealias AccountStoreHolder = AccountStore.AccountStoreHolder
