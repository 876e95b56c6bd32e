package enums

/** The constants of one enum class in ordinal order, as an immutable list. */
interface EnumEntries<E : Enum<E>> : List<E>
