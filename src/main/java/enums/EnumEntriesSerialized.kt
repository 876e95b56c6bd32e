package enums

import java.io.Serializable

/**
 * Serialized form of the entries list: only the enum class is written,
 * the entries are looked up again when it is read back.
 */
internal class EnumEntriesSerialized<E : Enum<E>> : Serializable {
    /**
     * Only the enum class is written, so a reader rebuilds the list from its current constants.
     */
    private val elementClass: Class<E>

    constructor(entries: Array<E>) {
        // An array's class always has a component type, so this never fails on an enum array.
        @Suppress("UNCHECKED_CAST")
        elementClass = entries.javaClass.componentType!! as Class<E>
    }

    private fun readResolve(): Any {
        return enumEntries(elementClass.enumConstants)
    }

    private companion object
}
