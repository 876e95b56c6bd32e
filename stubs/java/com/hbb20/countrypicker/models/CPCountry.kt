// Stand-in for the hbb20 android country picker (com.hbb20.countrypicker), not served by Maven Central.
package com.hbb20.countrypicker.models

data class CPCountry(val alpha2: String, val name: String)
