package app.country

/**
 * Maps ISO alpha-2 country codes to IDs, falling back to a default ID.
 */
class CountryIdResolver : CountryOption() {
    /**
     * Empty until entries are given, so every lookup falls back to defaultId.
     */
    private var countryIds: Map<String, Int> = emptyMap()

    private var defaultId: Int = 0

    // Some codes share the entry of another code
    private fun normalizeCode(code: String): String {
        // Matching ignores case, and each listed code borrows the entry of the code it maps to.
        return when (code.lowercase()) {
            "um" -> "us"
            "hm" -> "au"
            "sj" -> "no"
            "bv" -> "no"
            else -> code.lowercase()
        }
    }

    fun getCountryId(alpha2Code: String): Int {
        val code = normalizeCode(alpha2Code)
        // A code with no entry yields defaultId, which is 0 unless changed.
        return countryIds[code] ?: defaultId
    }
}
