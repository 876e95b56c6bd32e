/*
 * Edits the current bike and publishes the change through AppStore. attachView binds the view and
 * subscribes to store state, and onStateChanged shows the loaded bike and its type. selectBike
 * copies the bike with a new name and can compress and upload an image to set its URL. publishBike
 * then dispatches the update actions and sets awaitingBike, so the next loaded state reports
 * pendingBike to the view as updated.
 */
package app.bike.presenter

import actions.UpdateBikeAction
import app.action.BikeUpdatedAction
import app.action.RefreshAction
import app.bike.view.BikeEditView
import app.store.AppState
import app.store.AppStore
import app.store.StoreSubscriber
import io.reactivex.android.schedulers.AndroidSchedulers
import app.util.ImageCompressor
import app.util.IoScheduler
import app.util.Logger
import base.BasePresenter2
import com.privalio.ctkit.sdk.data.Bike
import com.privalio.ctkit.sdk.data.BikeFeatures
import com.privalio.ctkit.sdk.service.FileUploadService
import io.reactivex.Observable
import java.io.File

class BikeEditPresenter : BasePresenter2<BikeEditView>(), StoreSubscriber<AppState> {

    private var bike: Bike? = null
    private var pendingBike: Bike? = null
    private var awaitingBike = false

    /**
     * The selector passes the whole state through and drops a state equal to the previous one, so
     * onStateChanged runs only on a change.
     */
    private fun subscribeToState() {
        AppStore.instance().subscribe(this, { state ->
            state.select { p -> p }.distinctUntilChanged { pre, cur -> pre == cur }
        })
    }

    override fun refresh()
    {
        // The odometer is shown only when features enable it, and null features count as false.
        val bikeFeatures: BikeFeatures? = AppStore.instance().state().features().value()
        if (bikeFeatures?.odometer == true) {
            AppStore.instance().state().bikeState().bike()?.let {
                view?.setOdometer(it.odo)
            }
        }
    }

    override fun onStateChanged(state: AppState) {
        if (state.bikeState().isLoaded) {
            state.bikeState().bike()?.let {
                // The bike is cached here so that selectBike copies the latest loaded bike.
                this.bike = it
                view?.showBike(it)
                val bikeType = AppStore.instance().state().bikeType().value()
                bikeType?.let {
                    view?.showBikeType(it)
                }
            }
        }
        // The first loaded state after publishBike clears the flag and reports pendingBike, the
        // copy that was sent.
        if (state.bikeState().isLoaded && awaitingBike) {
            awaitingBike = false
            pendingBike?.let {
                view?.showBikeUpdated(it)
            }
        }
    }

    override fun attachView(view: BikeEditView) {
        super.bindView(view)
        subscribeToState()
    }

    override fun onDetach() {
        AppStore.instance().unsubscribe(this)
    }

    fun selectBike(name: String, imageFile: File?) {
        // If no bike is loaded, the copy is null and publishBike does nothing, but an image upload
        // still runs.
        val bike = this.bike?.copy(
            name = name
        )
        this.pendingBike = bike
        if (imageFile != null) {
            // Compression and upload run on the io scheduler. The returned downloadUrl is written
            // into pendingBike on the main thread before that bike is published.
            Observable.just(imageFile)
                .subscribeOn(IoScheduler.io())
                .flatMap { file ->
                    ImageCompressor.instance.loadCompressedImage(file.path)
                }
                .flatMap { bytes ->
                    FileUploadService().uploadFile(bytes, "file.png")
                }
                .doOnError { e ->
                    Logger.logError(e)
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ file ->
                    pendingBike?.bikeImageUrl = file.downloadUrl
                    pendingBike?.let { publishBike(it) }
                }, { _ ->
                    // Already logged in doOnError above.
                }).let { AppStore.disposables().add(it) }
        } else {
            publishBike(bike)
        }
    }

    private fun publishBike(bike: Bike?) {
        bike?.let {
            awaitingBike = true
            AppStore.instance().dispatch(BikeUpdatedAction(it))
            AppStore.instance().dispatch(UpdateBikeAction(it))
            AppStore.instance().dispatch(RefreshAction())
        }
    }

}
