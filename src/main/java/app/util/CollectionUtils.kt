package app.util

/** List helpers of the reducers. */
object CollectionUtils {
    /** The first element, or null for an empty list. */
    @JvmStatic
    fun <T> first(list: List<T>): T? = list.firstOrNull()

    /** A copy of [list] with [item] added at the end, if it is an element of its kind not yet in it. */
    @JvmStatic
    fun <T> union(list: List<T>, item: Any?): List<T> {
        val copy = ArrayList(list)
        val first: Any? = copy.firstOrNull()
        val sameKind = item != null && first != null && first.javaClass.isInstance(item)
        if (sameKind) {
            @Suppress("UNCHECKED_CAST")
            val element = item as T
            if (!copy.contains(element)) copy.add(element)
        }
        return copy
    }

    /** A copy of [list] without [item]. */
    @JvmStatic
    fun <T> subtract(list: List<T>, item: Any?): List<T> = list.filter { (it as Any?) != item }
}
