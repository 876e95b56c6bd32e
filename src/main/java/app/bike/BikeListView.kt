/*
 * A screen told whether the user has any bikes.
 */
package app.bike

interface BikeListView {
    fun showHasBikes(hasBikes: Boolean)
}
