package com.privalio.component.widgets

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.widget.RemoteViews
import app.store.AppStore
import com.privalio.R

/**
 * The home-screen widget of the selected bike: its name and whether it is locked. The dashboard
 * refreshes every placed widget after it opens (NavigationHelper.openDashboard).
 */
class BikeDetailsWidget : AppWidgetProvider() {

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        val state = AppStore.instance.state
        val bike = state.bikeState.bike
        val locked = state.bikeStateModel.value()?.isDigitalLockLocked == true
        appWidgetIds.forEach { id ->
            val views = RemoteViews(context.packageName, R.layout.widget_bike_details)
            views.setTextViewText(R.id.widget_bike_name, bike?.name ?: context.getString(R.string.widget_no_bike))
            views.setTextViewText(R.id.widget_bike_lock,
                context.getString(if (locked) R.string.digital_lock_locked else R.string.digital_lock_unlocked))
            appWidgetManager.updateAppWidget(id, views)
        }
    }
}
