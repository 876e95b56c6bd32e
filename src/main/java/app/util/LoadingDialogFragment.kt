package app.util

import android.app.Dialog
import android.app.ProgressDialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment

class LoadingDialogFragment : DialogFragment() {

    private var loadingMessage: String? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val loadingDialog = ProgressDialog(D5(), R.style.LoadingDialogTheme)

        // With a null message the dialog shows no text.
        loadingMessage?.let { loadingDialog.setMessage(it) }

        // Indeterminate mode shows a spinner with no progress value.
        loadingDialog.setIndeterminate(true)

        H8(false)

        return loadingDialog
    }

    /**
     * Copies the message that newInstance stored in the arguments into loadingMessage.
     */
    override fun P6(savedInstanceState: Bundle?) {
        super.P6(savedInstanceState)

        if (H5() != null) {
            loadingMessage = H5()?.getString(MESSAGE_FIELD)
        }
    }

    companion object {
        /**
         * The message is stored in the arguments Bundle under MESSAGE_FIELD and may be null.
         */
        fun newInstance(message: String?): LoadingDialogFragment {
            val args = Bundle()

            val fragment = LoadingDialogFragment()
            args.putString(MESSAGE_FIELD, message)
            fragment.a8(args)

            return fragment
        }

        private const val MESSAGE_FIELD = "loading_message"
    }

}
