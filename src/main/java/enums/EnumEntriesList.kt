/*
 * Backs a read-only list with an array of enum constants. Lookups rely on each constant sitting at
 * the index equal to its ordinal, which gives constant-time answers. When serialized, an
 * EnumEntriesSerialized takes the list's place.
 */
package enums

import java.io.Serializable

internal class EnumEntriesList<T : Enum<T>>(private val entries: Array<T>) : AbstractList<T>(), EnumEntries<T>, Serializable {
    override final val size: Int
        get() = entries.size

    override fun get(index: Int): T {
        if (index < 0 || index >= entries.size) {
            throw IndexOutOfBoundsException("index: $index, size: ${entries.size}")
        }
        return entries[index]
    }

    // An element belongs to this list only if it is found at its own ordinal.
    override fun contains(element: T): Boolean {
        return entries.getOrNull(element.ordinal) === element
    }

    override fun indexOf(element: T): Int {
        val ordinal = element.ordinal
        return if (entries.getOrNull(ordinal) === element) ordinal else -1
    }

    /**
     * Uses the same ordinal check as indexOf, so both always report the same position.
     */
    override fun lastIndexOf(element: T): Int {
        return indexOf(element)
    }

    private fun writeReplace(): Any {
        return EnumEntriesSerialized(entries)
    }
}
