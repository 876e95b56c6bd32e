/*
 * Returns the first locale in a configuration's locale list, which is its primary locale.
 */
package app.util

import android.content.res.Configuration
import java.util.Locale

fun Configuration.getPrimaryLocale(): Locale {
    return this.locales.get(0)
}
