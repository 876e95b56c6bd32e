/*
 * Runs one recovery request per recoverPassword call off the main thread and reports back on the
 * main thread through two LiveData streams: emailSent turns true on success, and error carries the
 * failure. Requests still pending are dropped when the view model is cleared.
 */
package app.viewmodel3

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.privalio.ctkit.sdk.service.UserRecoveryService
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/** Asks the backend to send a password-recovery e-mail; tells whether it was sent or why not. */
class PasswordRecoveryViewModel : ViewModel() {

    private val error = MutableLiveData<Throwable>()
    private val emailSent = MutableLiveData<Boolean>()
    private val disposables = CompositeDisposable()

    fun error(): LiveData<Throwable> = error

    /**
     * Only ever set to true; a failure goes to error instead.
     */
    fun emailSent(): LiveData<Boolean> = emailSent

    fun recoverPassword(email: String) {
        // Each call adds its own subscription, so earlier requests keep running.
        disposables.add(
            UserRecoveryService().recoverUserEmail(email)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ emailSent.value = true }, { error.value = it })
        )
    }

    override fun onCleared() {
        disposables.clear()
        super.onCleared()
    }
}
