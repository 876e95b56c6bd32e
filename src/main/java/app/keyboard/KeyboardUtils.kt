package app.keyboard

import android.app.Activity

/** The keyboard helpers in object form (keyboard.hideKeyboard is the same function). */
object KeyboardUtils {
    fun hideKeyboard(activity: Activity) = keyboard.hideKeyboard(activity)
}
