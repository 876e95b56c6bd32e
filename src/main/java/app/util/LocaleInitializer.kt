package app.util

import android.content.Context
import android.webkit.WebView
import java.util.Locale

class LocaleInitializer(private val context: Context) {

    fun applyOnce() {
        // firstRun lives in the companion, so this body runs once per process across all
        // instances.
        if (firstRun) {
            firstRun = false

            // Saved before the WebView is created so it can be reapplied afterwards.
            val initialLocale = Locale.getDefault()
            // Create and discard a WebView once, then reapply the locale that was active before
            WebView(context).destroy()
            LocaleApplier().apply(context, initialLocale)
        }
    }

    companion object {
        private var firstRun = true
    }
}
