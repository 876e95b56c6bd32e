package app.country2

import com.privalio.R

/** A colour a bike can have: its name (a string resource) and hex value ("" when it has none). */
class BikeColor(val nameResId: Int, val colorHex: String) {
    val nameRes: Int get() = nameResId
    private var selected = false

    fun setSelected(selected: Boolean) {
        this.selected = selected
    }

    fun isSelected() = selected
}

/** The colours offered in a theft report. */
object BikeColors {
    val instance: BikeColors get() = this

    val colors = listOf(
        BikeColor(R.string.bike_color_black, "#000000"),
        BikeColor(R.string.bike_color_white, "#FFFFFF"),
        BikeColor(R.string.bike_color_grey, "#808080"),
        BikeColor(R.string.bike_color_red, "#D32F2F"),
        BikeColor(R.string.bike_color_blue, "#1E4DB7"),
        BikeColor(R.string.bike_color_green, "#2E7D32"),
        BikeColor(R.string.bike_color_other, "")
    )

    fun all(): List<BikeColor> = colors
}
