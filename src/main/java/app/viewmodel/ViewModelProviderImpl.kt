/*
 * Looks up a view model in the store by key and reuses it when it is an instance of the requested
 * class, passing it to onRequery for requery factories. Otherwise it creates one with copied
 * extras that carry the key, then stores it under that key.
 */
package app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import app.viewmodel2.ViewModelKeys
import kotlin.reflect.KClass

internal class ViewModelProviderImpl(
    private val store: ViewModelStore,
    private val factory: ViewModelProvider.Factory,
    private val extras: CreationExtras
) {
    fun <T : ViewModel> getViewModel(
        modelClass: KClass<T>,
        key: String = ViewModelKeys.canonicalKey(modelClass)
    ): T {
        val viewModel = store[key]

        if (modelClass.isInstance(viewModel)) {
            if (factory is ViewModelProvider.OnRequeryFactory) {
                factory.onRequery(viewModel!!)
            }

            @Suppress("UNCHECKED_CAST")
            return viewModel as T
        }

        val mutableExtras = MutableCreationExtras(extras)
        mutableExtras[ViewModelKeys.ViewModelKey] = key
        return createViewModel(factory, modelClass, mutableExtras).also {
            store.put(key, it)
        }
    }
}
