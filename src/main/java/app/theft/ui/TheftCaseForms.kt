/*
 * Two form fragments edit the shared theft report draft held by TheftReportDraft.instance. Each
 * fills its inputs from the draft when its view is created. On save, it writes the trimmed inputs
 * back, hides the keyboard, pops itself off the back stack and then tells its listener which form
 * changed.
 */
package app.theft.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RadioButton
import app.country2.TheftReportDraft
import app.listener.FormChangeListener
import app.theft.form.TheftCaseForm
import base.BaseFragment
import com.privalio.R

/**
 * Reads an input's text trimmed; a blank or whitespace-only input gives null, so an empty field
 * stores null.
 */
private fun View.text(id: Int) = findViewById<EditText>(id).text.toString().trim().takeIf { it.isNotEmpty() }

private fun View.fill(id: Int, value: String?) = findViewById<EditText>(id).setText(value)

/** The bike part of a theft report: frame type, colours and extra details ("|" between them). */
class TheftCaseBikeFormFragment : BaseFragment<Any>() {
    private var listener: FormChangeListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.theft_bike_form, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val case = TheftReportDraft.instance.theftCase
        // The frame type is stored as the text male or female; any other value leaves both buttons
        // unchecked.
        view.findViewById<RadioButton>(R.id.frame_male).isChecked = case.bikeFrameType == "male"
        view.findViewById<RadioButton>(R.id.frame_female).isChecked = case.bikeFrameType == "female"
        view.fill(R.id.color_input, case.bikeColor)
        view.fill(R.id.secondary_color_input, case.bikeSecondaryColor)
        view.fill(R.id.details_input, case.additionalDetails)
        view.findViewById<View>(R.id.save_button).setOnClickListener {
            // If neither button is checked, the frame type is null.
            val frame = when {
                view.findViewById<RadioButton>(R.id.frame_male).isChecked -> "male"
                view.findViewById<RadioButton>(R.id.frame_female).isChecked -> "female"
                else -> null
            }
            // Passes the frame and the three trimmed texts to the draft in one call.
            TheftReportDraft.instance.fillDetails(frame, view.text(R.id.color_input), view.text(R.id.secondary_color_input), view.text(R.id.details_input))
            hideKeyboard()
            parentFragmentManager.popBackStack()
            // The listener is null when the fragment was built without newInstance, and then
            // nobody is told of the change.
            listener?.onFormChanged(TheftCaseForm.BikeForm)
        }
    }

    companion object {
        fun newInstance(listener: FormChangeListener) = TheftCaseBikeFormFragment().apply { this.listener = listener }
    }
}

/** The owner part of a theft report: name, contact and address (street and number kept apart). */
class TheftCaseUserFormFragment : BaseFragment<Any>() {
    private var listener: FormChangeListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.theft_user_form, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val draft = TheftReportDraft.instance
        // The owner fields are edited directly on the case object the draft holds, not through a
        // draft method.
        val case = draft.theftCase
        view.fill(R.id.name_input, case.ownerName)
        view.fill(R.id.email_input, case.ownerEmail)
        view.fill(R.id.phone_input, case.ownerPhone)
        // The street input reads and writes draft.reportNumber, and the house number input uses
        // draft.reportLink.
        view.fill(R.id.street_input, draft.reportNumber)
        view.fill(R.id.house_number_input, draft.reportLink)
        view.fill(R.id.postal_code_input, case.ownerPostalCode)
        view.fill(R.id.city_input, case.ownerCity)
        view.fill(R.id.country_input, case.ownerCountry)
        view.findViewById<View>(R.id.save_button).setOnClickListener {
            case.ownerName = view.text(R.id.name_input)
            case.ownerEmail = view.text(R.id.email_input)
            case.ownerPhone = view.text(R.id.phone_input)
            draft.reportNumber = view.text(R.id.street_input)
            draft.reportLink = view.text(R.id.house_number_input)
            // The address is null when the street is empty. Otherwise it is the street and house
            // number joined by a space: Main St and 5 give Main St 5, and a missing number gives
            // just the street.
            case.ownerAddress = draft.reportNumber?.let { street -> listOfNotNull(street, draft.reportLink).joinToString(" ") }
            case.ownerPostalCode = view.text(R.id.postal_code_input)
            case.ownerCity = view.text(R.id.city_input)
            // The country code is upper-cased, so de becomes DE.
            case.ownerCountry = view.text(R.id.country_input)?.uppercase()
            hideKeyboard()
            parentFragmentManager.popBackStack()
            listener?.onFormChanged(TheftCaseForm.UserForm)
        }
    }

    companion object {
        fun newInstance(listener: FormChangeListener) = TheftCaseUserFormFragment().apply { this.listener = listener }
    }
}
