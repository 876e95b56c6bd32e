/*
 * Writable extras that start with a copy of the given extras' map entries; get casts stored values
 * to the key's type unchecked.
 */
package app.viewmodel

class MutableCreationExtras(initialExtras: CreationExtras = CreationExtras.Empty) :
    CreationExtras() {
    init {
        map.putAll(initialExtras.map)
    }

    override fun <T : Any> get(key: Key<T>): T? {
        @Suppress("UNCHECKED_CAST")
        return map[key] as T?
    }

    operator fun <T : Any> set(key: Key<T>, t: T?) {
        map[key] = t
    }
}
