/*
 * Gives each KClass a key name equal to its qualified name, which is null for local or anonymous
 * classes.
 */
package app.viewmodel2

import kotlin.reflect.KClass

val <T: Any> KClass<T>.keyName get() = qualifiedName
