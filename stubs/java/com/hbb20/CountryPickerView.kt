// Stand-in for the hbb20 android country picker (com.hbb20), not served by Maven Central: a spinner of countries, "Country" while none is chosen.
package com.hbb20

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.Spinner
import com.hbb20.countrypicker.view.CPViewHelper

/**
 * Spinner row 0 is the placeholder and row n is country n − 1: the placeholder gives the helper
 * null, and the helper's country changes move the selection.
 */
class CountryPickerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    val cpViewHelper = CPViewHelper()
    private val spinner = Spinner(context)

    init {
        val countries = cpViewHelper.countries
        val names = listOf(context.getString(com.privalio.R.string.cp_selection_placeholder)) + countries.map { it.name }
        spinner.adapter = ArrayAdapter(context, android.R.layout.simple_spinner_item, names).apply {
            setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        }
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                cpViewHelper.setCountry(countries.getOrNull(position - 1))
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
        cpViewHelper.onCountryChangedListener = { spinner.setSelection(countries.indexOf(it) + 1) }
        addView(spinner, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }
}
