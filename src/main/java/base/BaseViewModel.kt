package base

import androidx.lifecycle.ViewModel
import io.reactivex.disposables.CompositeDisposable

/** Base of the view models: their requests stop when the view model is cleared. */
abstract class BaseViewModel : ViewModel() {

    val disposables = CompositeDisposable()

    override fun onCleared() {
        disposables.clear()
        super.onCleared()
    }
}
