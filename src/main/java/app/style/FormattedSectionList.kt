package app.style

import com.mapbox.bindgen.Value
import com.mapbox.maps.extension.style.types.FormattedSection

/**
 * Formatted text made up of a list of [FormattedSection]s.
 */
class FormattedSectionList : ArrayList<FormattedSection>() {

    /**
     * Transform this List of FormattedSections into a {@link Value} class
     *
     * @return this List of FormattedSections into a Value class
     */
    fun toValue(): Value {
        // Sections are converted in list order. An empty list yields a Value holding an empty
        // list.
        val values: MutableList<Value> = ArrayList(size)
        for (section in this) {
            values.add(section.toValue())
        }
        return Value(values)
    }

    companion object
}
