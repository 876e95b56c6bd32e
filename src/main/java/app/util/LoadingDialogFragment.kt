/*
 * Shows an indeterminate progress dialog that cannot be cancelled. Its optional message travels
 * through the fragment's arguments: newInstance stores it, onCreate reads it back into a field,
 * and onCreateDialog applies it when it builds the dialog.
 */
package app.util

import android.app.Dialog
import android.app.ProgressDialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import app.R

class LoadingDialogFragment : DialogFragment() {

    private var loadingMessage: String? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val loadingDialog = ProgressDialog(requireContext(), R.style.LoadingDialogTheme)

        // With no message argument the field stays null, and the dialog shows no text.
        loadingMessage?.let { loadingDialog.setMessage(it) }

        loadingDialog.setIndeterminate(true)

        // Set on the fragment, so a back press or an outside touch cannot dismiss it.
        isCancelable = false

        return loadingDialog
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (arguments != null) {
            loadingMessage = arguments?.getString(MESSAGE_FIELD)
        }
    }

    companion object {
        fun newInstance(message: String?): LoadingDialogFragment {
            val args = Bundle()

            val fragment = LoadingDialogFragment()
            args.putString(MESSAGE_FIELD, message)
            fragment.arguments = args

            return fragment
        }

        /** The form AppHelper calls. */
        fun create(message: String?): LoadingDialogFragment = newInstance(message)

        private const val MESSAGE_FIELD = "loading_message"
    }

}
