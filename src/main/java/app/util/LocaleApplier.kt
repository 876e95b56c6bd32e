/*
 * Makes a locale the process default and the primary locale of a context's resources. It then
 * repeats this for the application context when that context differs.
 */
package app.util

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.os.LocaleList
import java.util.ArrayList
import java.util.Locale

class LocaleApplier {

    @SuppressLint("NewApi")
    private fun setConfigurationLocales(configuration: Configuration, new_primary_locale: Locale) {
        // The new locale goes first, followed by the current default locales
        val new_locales = linkedSetOf(new_primary_locale)
        // A linked set keeps insertion order and drops duplicates. If the new locale is already
        // among the defaults, it appears only once, at the front; for example, new fr with
        // defaults [en, fr] gives [fr, en].
        val current_locales = LocaleList.getDefault()
        val current_locales_count = current_locales.size()
        val current_locales_list: MutableList<Locale> = ArrayList(current_locales_count)
        for (i in 0 until current_locales_count) {
            current_locales_list.add(current_locales.get(i))
        }
        new_locales.addAll(current_locales_list)

        configuration.setLocales(LocaleList(*new_locales.toTypedArray()))
    }

    private fun applyLocale(context: Context, locale: Locale) {
        Locale.setDefault(locale)

        val resources = context.resources

        // Skips the copy and the update when the primary locale already matches, so repeated calls
        // leave the resources unchanged.
        if (resources.configuration.getPrimaryLocale() != locale) {
            val configuration = Configuration(resources.configuration)
            setConfigurationLocales(configuration, locale)
            resources.updateConfiguration(configuration, resources.displayMetrics)
        }
    }

    fun apply(context: Context, locale: Locale) {
        applyLocale(context, locale)

        val appContext = context.applicationContext
        if (appContext != context) {
            // Also apply to the entire application
            applyLocale(appContext, locale)
        }
    }

}
