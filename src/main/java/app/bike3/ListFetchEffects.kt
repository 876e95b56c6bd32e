/*
 * Fetches subscriptions when a TextAction arrives, using its text as the IMEI. The request runs on
 * the IO scheduler and answers on the main thread with NewSubscriptionsLoadedAction or
 * LoadFailedAction. Its disposable joins the shared disposables collection.
 */
package app.bike3

import app.action.LoadFailedAction
import app.action.NewSubscriptionsLoadedAction
import app.action.TextAction
import app.core.AppState
import app.core.disposables
import app.store.Action
import com.privalio.ctkit.sdk.service.SubscriptionService2

val subscriptionEpic = { dispatch: (Action) -> Unit, _: () -> AppState? ->
  { next: (Action) -> Unit ->
    { action: Action ->

      when (action) {
        is TextAction -> {
          fetchList(action.text, dispatch)
        }
        else -> {
          // Ignore
        }
      }

      next(action)
    }
  }
}

private fun fetchList(
  imei: String,
  dispatch: (Action) -> Unit
) {

  fun listError(t: Throwable) {
    dispatch(LoadFailedAction(t))
  }

  // The emitted list is dispatched as it is, with no filtering.
  val disposable = SubscriptionService2()
    .fetchSubscriptionsForImei(imei)
    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
    .subscribe(
      { items -> dispatch(NewSubscriptionsLoadedAction(items)) }
      , ::listError
    )
  disposables.add(disposable)
}
