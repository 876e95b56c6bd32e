package app.action

import I9.a_2
import android.app.Activity
import android.content.Context

/**
 * Holds both an Activity and a Context, and neither may be null.
 */
class ActivityContextAction(val payload: Activity, val context: Context) : a_2
