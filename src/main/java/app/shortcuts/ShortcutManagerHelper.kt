/*
 * Builds and publishes the app's dynamic launcher shortcuts through Android's ShortcutManager.
 * publishShortcuts always includes the report shortcut, adds two more when validations are enabled
 * and one more when firmware is available, then replaces the whole dynamic set in one assignment.
 * createShortcut builds each shortcut. It uses the localized label as both the ID and the short
 * label, and launches MainActivity with extras that name the shortcut.
 */
package app.shortcuts

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.graphics.drawable.Icon
import android.net.Uri
import com.privalio.R
import com.privalio.activity.MainActivity

/**
 * Shortcuts manager class.
 */
class ShortcutManagerHelper {

    companion object {
        /**
         * The ID is the localized label, so it differs between device languages.
         */
        private fun createShortcut(activity: Activity, idRes: Int, icRes: Int): ShortcutInfo {
            val shortcutLabel = activity.getString(idRes)
            val builder = ShortcutInfo.Builder(activity, shortcutLabel)
                .setShortLabel(shortcutLabel)
                .setIcon(Icon.createWithResource(activity, icRes))
            val fieldIntent = Intent(Intent.ACTION_MAIN,
                Uri.EMPTY,
                activity,
                MainActivity::class.java)
            // The extras carry a flag and the same label used as the ID, which tells the launched
            // activity which shortcut opened it.
            fieldIntent.putExtra("SHORTCUT_ENABLED", true)
            fieldIntent.putExtra("SHORTCUT", activity.getString(idRes))
            return builder.setIntent(fieldIntent)
                .build()
        }

        /**
         * Enable shortcuts of the app
         * @param activity -  Activity which can be use to get string id and dynamic shortcuts from SHORTCUT MANAGER
         */
        @SuppressLint("NewApi")
        fun publishShortcuts(
            activity: Activity,
            isValidationsEnabled: Boolean,
            isFirmwareAvailable: Boolean
        ) {
            // If getSystemService returns null, the let block is skipped and nothing is published.
            val shortcutManager =
                activity.getSystemService(ShortcutManager::class.java)

            shortcutManager?.let {
                val onlyAlarmShortcut =
                    createShortcut(
                        activity,
                        R.string.accessibility_shortcut_report,
                        R.drawable.em_ic_report_shortcut
                    )
                val shortcuts =
                    arrayListOf(onlyAlarmShortcut)
                if (isValidationsEnabled) {
                    shortcuts.add(createShortcut(activity,
                        R.string.service_events,
                        R.drawable.em_ic_music_shortcut))
                    shortcuts.add(createShortcut(
                        activity,
                        R.string.additionalService,
                        R.drawable.em_ic_call_shortcut))
                }
                if (isFirmwareAvailable) {
                    shortcuts.add(createShortcut(
                        activity,
                        R.string.external_power_warning,
                        R.drawable.em_ic_report_verify_address_shortcut))
                }
                // The assignment replaces earlier dynamic shortcuts, so a flag that turns false
                // removes its shortcuts on the next call; with validations on and firmware off,
                // three are published.
                it.dynamicShortcuts = shortcuts
            }
        }
    }
}
