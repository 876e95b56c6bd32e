/*
 * Checks that a version string is dot-separated whole numbers and orders versions part by part.
 * Missing trailing parts count as zero, so "1.2" equals "1.2.0" and "1.10" is above "1.9".
 */
package app.subscription

class AppVersion
@Throws(IllegalArgumentException::class)
constructor(inputVersion: String) : Comparable<AppVersion> {

   val version: String

    init {
        if (!inputVersion.matches("[0-9]+(\\.[0-9]+)*".toRegex())) {
            throw IllegalArgumentException("Invalid version format")
        }
        version = inputVersion
    }

    override fun compareTo(other: AppVersion): Int {
        val (thisParts, thatParts) = versionParts(this) to versionParts(other)
        val length = Integer.max(thisParts.size, thatParts.size)
        for (i in 0 until length) {
            // The shorter version is padded with zeros. Comparing "1.2" with "1.2.1" reaches index
            // 2 with 0 against 1 and returns -1.
            val thisPart = if (i < thisParts.size) thisParts[i].toInt() else 0
            val thatPart = if (i < thatParts.size) thatParts[i].toInt() else 0
            if (thisPart < thatPart)
                return -1
            if (thisPart > thatPart)
                return 1
        }
        return 0
    }

}

/** The dot-separated numbers of a version, as text: "1.2.10" gives ["1", "2", "10"]. */
internal fun versionParts(appVersion: AppVersion): List<String> = appVersion.version.split('.')
