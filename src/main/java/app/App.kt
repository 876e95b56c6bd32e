package app

import android.app.Application
import android.content.Context
import app.store.AppStore
import com.google.firebase.FirebaseApp
import timber.log.Timber

/**
 * The application: at start-up it plants the logger and creates the store (with its effects and
 * epics as middleware).
 */
class App : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
        if (Timber.treeCount == 0) Timber.plant(Timber.DebugTree())

        // SDK: the ApiProvider (REST client and token store) is initialised here, before anything
        // uses the store's effects; it also sets account.AccountStore.credentialsSource.
        api.ApiProvider.init(this)

        // Bluetooth: the Bluetooth kit is configured here.
        if (app.client.CtBle.getInstance() == null) app.client.CtBle.configure(this)

        // Firebase (push messages) from the google-services values in the resources.
        FirebaseApp.initializeApp(this)
        AppStore.instance
    }

    companion object {
        private var instance: App? = null

        /** The application context, once the application has started. */
        @JvmStatic
        fun appContext(): Context? = instance?.applicationContext
    }
}
