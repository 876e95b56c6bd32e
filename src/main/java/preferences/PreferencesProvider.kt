package preferences

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import androidx.preference.PreferenceManager

/**
 * The app's settings: the default shared preferences (where the store's effects also keep
 * "selected_bike_id"). Reached as preferences., prefs., app.preferences. and app.prefs.
 * PreferencesProvider, and as Activity.getPreferences().
 */
object PreferencesProvider {

    @JvmStatic
    fun getPreferences(context: Context): SharedPreferences =
        PreferenceManager.getDefaultSharedPreferences(context)

    @JvmStatic
    fun getDefaultSharedPreferences(context: Context): SharedPreferences = getPreferences(context)
}

fun Activity.getPreferences(): SharedPreferences = PreferencesProvider.getPreferences(this)
