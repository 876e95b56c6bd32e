/*
 * Upper-cases only a leading lowercase character using the default locale's title case. Empty
 * strings, and strings starting with any other character, come back unchanged.
 */
package app.subscription

import java.util.Locale

fun String.capitalize(): String {
    var name = this
    if (name.isEmpty()) return name

    val first = name[0]
    if (Character.isLowerCase(first)) {
        name =
            StringBuilder().append(first.titlecase(Locale.getDefault())).append(name.substring(1))
                .toString()
    }

    return name
}

/** The same, called as capitalize(text). */
@JvmName("capitalizeText")
fun capitalize(text: String): String = text.capitalize()
