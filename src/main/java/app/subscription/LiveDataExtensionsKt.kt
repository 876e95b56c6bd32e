/*
 * Adds observeOnce: the given observer gets the first value delivered, then the wrapper removes
 * itself, so later changes are not seen.
 */
package app.subscription

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

fun <T> LiveData<T>.observeOnce(lifecycleOwner: LifecycleOwner, observer: Observer<T>) {
    this.observe(lifecycleOwner, object : Observer<T> {
        override fun onChanged(value: T) {
            observer.onChanged(value)
            this@observeOnce.removeObserver(this)
        }
    })
}
