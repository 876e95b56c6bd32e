package enums

/**
 * Wraps the given enum constants in an immutable list.
 */
fun <E : Enum<E>> enumEntries(entries: Array<E>): EnumEntries<E> {
    // The array is not copied; the list reads it directly, so it must not change afterwards.
    return EnumEntriesList(entries)
}
