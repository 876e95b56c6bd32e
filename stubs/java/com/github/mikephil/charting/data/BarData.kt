// Stand-in for MPAndroidChart (com.github.mikephil.charting), not served by Maven Central: bar entries, data sets and data.
package com.github.mikephil.charting.data

class BarEntry(x: Float, y: Float) : Entry(x, y)

class BarDataSet(val entries: List<BarEntry>, val label: String) {
    /** The colour the bars of this set are drawn in. */
    var color: Int = 0xFF3F51B5.toInt()
}

class BarData(vararg dataSets: BarDataSet) {
    val dataSets: List<BarDataSet> = dataSets.toList()
}
