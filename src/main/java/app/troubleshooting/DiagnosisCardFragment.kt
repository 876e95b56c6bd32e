/*
 * Fills a card with the title, subtitle and button text passed through newInstance's Bundle, and
 * wires its one button. A click asks the checker found for the context to start its step, then
 * removes this card through the fragment manager that holds it. If no checker is found, nothing
 * restarts, but the card is still removed.
 */
package app.troubleshooting

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.R
import app.troubleshooting3.TroubleshootingChecker
import base.BaseFragment

/**
 * Shown in place of a card whose step was paused (no internet): its button runs the checks again
 * from the device step, and the card goes.
 */
class DiagnosisCardFragment : BaseFragment<Any>() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.diagnosis_card, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val args = requireArguments()
        // A missing key gives null, which leaves the text empty.
        view.findViewById<TextView>(R.id.diagnosis_title).text = args.getString("title")
        view.findViewById<TextView>(R.id.diagnosis_subtitle).text = args.getString("subtitle")
        view.findViewById<TextView>(R.id.diagnosis_action).apply {
            text = args.getString("button_text")
            setOnClickListener {
                TroubleshootingChecker.from(requireContext())?.startStep()
                // The removal targets parentFragmentManager because that manager added the card.
                parentFragmentManager.beginTransaction().remove(this@DiagnosisCardFragment).commit()
            }
        }
    }

    companion object {
        fun newInstance(title: String, subtitle: String, buttonText: String) = DiagnosisCardFragment().apply {
            arguments = Bundle().apply {
                putString("title", title)
                putString("subtitle", subtitle)
                putString("button_text", buttonText)
            }
        }
    }
}
