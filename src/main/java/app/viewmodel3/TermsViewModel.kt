/*
 * Sends the acceptance flag to the backend off the main thread, puts the returned user into the
 * app store, then posts the outcome to result on the main thread. Requests still running are
 * dropped in onCleared.
 */
package app.viewmodel3

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.action.UpdateUserAction
import app.store.AppStore
import app.subscription.Result
import com.privalio.ctkit.sdk.service.AuthService
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/** Records that the user accepted the terms and the privacy statement. */
class TermsViewModel : ViewModel() {

    private val result = MutableLiveData<Result<Boolean>>()
    private val disposables = CompositeDisposable()

    fun result(): LiveData<Result<Boolean>> = result

    fun acceptTerms() {
        disposables.add(
            AuthService().updateUserParams(hashMapOf("privacy_statement_accepted" to "true"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ user ->
                    AppStore.instance.dispatch(UpdateUserAction(user))
                    // True only when the returned user carries an acceptance date. The store is
                    // updated before observers of result hear of it, and a failure posts false
                    // with its error.
                    result.value = Result(user.privacyStatementAcceptedOn != null)
                }, { result.value = Result(false, it) })
        )
    }

    override fun onCleared() {
        disposables.clear()
        super.onCleared()
    }
}
