/*
 * Pairs a map type name with its image resource; selected is outside data-class equality.
 */
package app.config

data class MapTypeModel(val mapType: String, val mapTypeImageRes: Int) {
    var selected = false
}
