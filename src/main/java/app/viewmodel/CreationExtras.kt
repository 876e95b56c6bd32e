/*
 * Keyed, typed values supplied when creating a view model; Empty answers null for any key.
 */
package app.viewmodel

abstract class CreationExtras {
    abstract operator fun <T : Any> get(key: Key<T>): T?

    interface Key<T>

    object Empty : CreationExtras() {
        override fun <T : Any> get(key: Key<T>): T? = null
    }

    val map: MutableMap<Key<*>, Any?> = mutableMapOf()
}
