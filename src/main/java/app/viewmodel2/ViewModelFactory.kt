/*
 * A singleton factory that ignores the creation extras and builds every requested ViewModel
 * through ViewModelCreator from its Java class.
 */
package app.viewmodel2

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import kotlin.reflect.KClass

object ViewModelFactory : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: KClass<T>, extras: CreationExtras): T {
        return ViewModelCreator.create(modelClass.java)
    }
}
