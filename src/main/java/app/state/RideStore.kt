package app.state

import android.appwidget.AppWidgetManager
import android.content.Intent
import app.App

/** Where the latest ride is shown outside the app: the app's home-screen widgets. */
object RideStore {
    /** Asks each placed widget of the app to update, so it shows the latest ride. */
    fun refresh() {
        val context = App.appContext() ?: return
        val manager = AppWidgetManager.getInstance(context) ?: return
        for (provider in manager.getInstalledProvidersForPackage(context.packageName, null)) {
            val ids = manager.getAppWidgetIds(provider.provider)
            if (ids.isNotEmpty()) {
                context.sendBroadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(provider.provider)
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids))
            }
        }
    }
}
