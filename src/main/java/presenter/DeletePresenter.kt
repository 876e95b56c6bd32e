/*
 * Deletes the store's selected bike on the backend off the main thread. On success the bike is
 * removed from the store's list and the view is told; a failure reaches only onDeleteBikeFailed.
 */
package presenter

import app.action.BikeRemoveAction
import app.store.AppStore
import base.BasePresenter2
import com.privalio.ctkit.sdk.service.BikeService
import deletebike.DeleteBikeView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/** Deletes the selected bike; once the backend confirms, the bike leaves the store's list. */
class DeletePresenter : BasePresenter2<DeleteBikeView>() {

    fun deleteBike() {
        // With no selected bike the call does nothing, not even show progress.
        val bike = AppStore.instance.state.bikeState.bike ?: return
        view?.showProgress()
        disposables.add(BikeService().deleteBike2(bike.id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                AppStore.instance.dispatch(BikeRemoveAction(bike.id))
                view?.onBikeDeleted()
            }, { view?.onDeleteBikeFailed() }))
    }

    override fun detachView() {
        // Clearing disposes a pending delete, so its result no longer reaches this view.
        disposables.clear()
        super.detachView()
    }
}
