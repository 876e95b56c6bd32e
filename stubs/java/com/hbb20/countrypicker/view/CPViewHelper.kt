// Stand-in for the hbb20 android country picker (com.hbb20.countrypicker), not served by Maven Central: the countries of java.util.Locale.
package com.hbb20.countrypicker.view

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.hbb20.countrypicker.models.CPCountry
import java.util.Locale

class CPViewHelper {
    val countries = Locale.getISOCountries().map { CPCountry(it, Locale("", it).displayCountry) }.sortedBy { it.name }
    private val _selectedCountry = MutableLiveData<CPCountry?>(null)
    val selectedCountry: LiveData<CPCountry?> = _selectedCountry
    internal var onCountryChangedListener: ((CPCountry?) -> Unit)? = null

    fun setCountryForAlphaCode(countryCode: String?) {
        setCountry(countries.firstOrNull { it.alpha2.equals(countryCode, true) })
    }

    fun setCountry(country: CPCountry?) {
        if (country == _selectedCountry.value) return
        _selectedCountry.value = country
        onCountryChangedListener?.invoke(country)
    }
}
