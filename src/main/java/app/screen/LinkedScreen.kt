/*
 * Fills the shared theft text layout with the recovery terms' title and text, and gives it a close
 * button. The button goes back through onBackPressed, so the screen keeps no state of its own.
 */
package app.screen

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import base.BaseFragment
import com.privalio.R
import app.databinding.TheftTextScreenBinding

/** The terms of the recovery that the recovery wall links to. */
class LinkedScreen : BaseFragment<Any>() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = TheftTextScreenBinding.inflate(inflater, container, false)
        binding.titleText.setText(R.string.recovery_terms_title)
        binding.messageText.setText(R.string.recovery_terms_text)
        binding.actionButton.setText(R.string.theft_close)
        // Closing is a back step, returning to whatever screen was shown before.
        binding.actionButton.setOnClickListener { onBackPressed() }
        return binding.root
    }

    companion object {
        fun newInstance() = LinkedScreen()

        /**
         * A fixed tag string, for use when the screen is added to or looked up in a fragment
         * manager.
         */
        fun tag() = "com.privalio.component.theftcase.fragment.LinkedScreen"
    }
}
