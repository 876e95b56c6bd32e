package app.cylevel.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import base.BaseFragment
import com.privalio.R

/**
 * Reads a code from the bike (the activation code, or the IMEI when opened under an IMEI tag) as
 * the rider types it, and hands it to the screen that asked ([ScannerListener]).
 */
class ScannerFragment : BaseFragment<Any>() {

    interface ScannerListener {
        fun onActivationCodeScanned(scannedCode: String?) {}
        fun onImeiScanned(imei: String?) {}
    }

    private var listener: ScannerListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.scanner, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.scanner_title).text = arguments?.getString(TITLE)
        val input = view.findViewById<EditText>(R.id.scanner_input)
        view.findViewById<View>(R.id.scanner_done).setOnClickListener { deliver(input.text.toString().trim()) }
    }

    private fun deliver(code: String) {
        val listener = listener ?: return
        val imei = tag?.endsWith("IMEI") == true
        hideKeyboard()
        // The screen that asked was taken off for the scanner: it comes back before it gets the code.
        parentFragmentManager.popBackStackImmediate()
        if (imei) listener.onImeiScanned(code) else listener.onActivationCodeScanned(code)
    }

    companion object {
        private const val TITLE = "title"

        fun newInstance(title: String, listener: ScannerListener) = ScannerFragment().also {
            it.arguments = Bundle().apply { putString(TITLE, title) }
            it.listener = listener
        }
    }
}
