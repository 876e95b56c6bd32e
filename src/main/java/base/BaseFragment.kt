package base

import android.content.Context
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment

/**
 * Base of the app's screens. [T] is the type of the data a host hands to the screen with setData
 * (BikeCustomiseActivity gives itself to BikeImageFragment, which passes it on).
 */
abstract class BaseFragment<T> : Fragment() {

    private var data: T? = null

    fun setData(data: T?) {
        this.data = data
    }

    fun getData(): T? = data

    /** Back was pressed on this screen; by default it leaves the screen. */
    open fun onBackPressed() {
        if (isAdded && parentFragmentManager.backStackEntryCount > 0) {
            parentFragmentManager.popBackStack()
        } else {
            activity?.finish()
        }
    }

    /** Called before the screen navigates back. */
    open fun prepareBackNavigation() {
        hideKeyboard()
    }

    /** Where a screen subscribes to the events it shows; called once its view exists. */
    open fun subscribeToEvents() {
    }

    /** Hides the screens this one shows on top of its own content. */
    open fun hideFragments() {
    }

    /** The title shown when the screen sets none of its own: the host's title. */
    open fun defaultTitle(): String = activity?.title?.toString() ?: ""

    fun hideKeyboard() {
        val activity = activity ?: return
        val token = (view ?: activity.currentFocus)?.windowToken ?: activity.window?.decorView?.windowToken
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        if (token != null) imm?.hideSoftInputFromWindow(token, 0)
        activity.currentFocus?.clearFocus()
    }

    companion object {
        /** A dialog with [message] and, if given, [title]; the caller adds the buttons. */
        @JvmStatic
        fun createDialog(context: Context?, message: String?, title: String?): AlertDialog.Builder =
            AlertDialog.Builder(requireNotNull(context)).setMessage(message).apply {
                if (title != null) setTitle(title)
            }

        @JvmStatic
        fun createAlertDialog(context: Context?, title: String?, message: String?): AlertDialog.Builder =
            createDialog(context, message, title)
    }
}
