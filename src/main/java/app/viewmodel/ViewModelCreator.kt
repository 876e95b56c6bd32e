package app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import kotlin.reflect.KClass

internal fun <VM : ViewModel> createViewModel(
    factory: ViewModelProvider.Factory,
    modelClass: KClass<VM>,
    extras: CreationExtras
): VM {
    try {
        // Tried first; the fallbacks below run only on AbstractMethodError.
        return factory.create(modelClass, extras)
    } catch (e: AbstractMethodError) {
        // Factory lacks the KClass overload: fall back to the Class-based create methods
        return try {
            factory.create(modelClass.java, extras)
        } catch (e: AbstractMethodError) {
            // Oldest overload: it takes no extras, so they are dropped on this path.
            factory.create(modelClass.java)
        }
    }
}
