package helper

import androidx.fragment.app.FragmentActivity
import app.subscription.AppHelper

/** Opens the support page over the given container. */
object ScreenLauncher {
    fun show(activity: FragmentActivity, containerId: Int, requestCode: Int) = AppHelper.openSupportWebView(activity, containerId, requestCode)
}
