/*
 * Bundles an Activity and a Context into one ReKotlin action for dispatch.
 */
package app.action

import org.rekotlin.Action
import android.app.Activity
import android.content.Context

class ActivityContextAction(val activity: Activity, val context: Context) : Action
