/*
 * Turns two actions into ActivityService requests: CountAction fetches one page of activities and
 * MessageAction sends its payload to dismissActivity2. Each request runs on the IO scheduler and
 * reports back on the Android main thread with a success or failure action. Its disposable is
 * added to the shared disposables collection.
 */
package app.bike3

import app.action.ActivityFilterAction
import app.action.ActivityPageLoaded
import app.action.CountAction
import app.action.MessageAction
import app.action.NoticeAction
import app.action.RefreshFailedAction
import app.core.AppState
import app.core.disposables
import app.store.Action
import com.privalio.ctkit.sdk.data.pagination.Envelope
import com.privalio.ctkit.sdk.service.ActivityService

/**
 * Every action reaches next, whether or not it started a request.
 */
val activityEpic = { dispatch: (Action) -> Unit, _: () -> AppState? ->
  { next: (Action) -> Unit ->
    { action: Action ->
      when (action) {
        is CountAction -> {
          loadPage(action.count, dispatch)
        }
        is MessageAction -> {
          loadByPayload(action.message, dispatch)
        }

        else -> {
          // Ignore
        }
      }

      next(action)
    }
  }
}

fun loadByPayload(payload: String, dispatch: (Action) -> Unit) {

  fun dispatchFailure(t: Throwable) {
    dispatch(ActivityFilterAction(t))
  }

  // The success callback ignores whatever the service emits and dispatches NoticeAction with the
  // same payload that was sent.
  val disposable = ActivityService()
    .dismissActivity2(payload)
    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
    .subscribe(
      { dispatch(NoticeAction(payload)) }
      , ::dispatchFailure
    )
  disposables.add(disposable)
}

fun loadPage(page: Int, dispatch: (Action) -> Unit) {

  fun dispatchLoaded(envelope: Envelope<List<com.privalio.ctkit.sdk.data.CTActivityModel>>) {
    dispatch(ActivityPageLoaded(envelope = envelope, page = page))
  }

  fun dispatchFailure(t: Throwable) {
    dispatch(RefreshFailedAction(t))
  }

  // The page size is fixed at 50, and the loaded action carries the requested page number
  // alongside the envelope, e.g. CountAction(3) ends in ActivityPageLoaded(page = 3).
  val disposable = ActivityService()
    .fetchActivitiesPage(page, 50)
    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
    .subscribe(
      ::dispatchLoaded
      , ::dispatchFailure
    )
  disposables.add(disposable)
}
