/*
 * Holds a fixed enabled flag, off unless set, read through isEnabled.
 */
package app.country

class FlagConfig(
    private val enabled: Boolean = false
) : CountryOption() {
    fun isEnabled(): Boolean = enabled
}
