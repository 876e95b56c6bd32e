package presenter

import app.action.BikeUpdatedAction
import app.logging.Logger
import app.store.AppStore
import app.util.ImageCompressor
import base.BasePresenter2
import com.privalio.ctkit.sdk.data.Bike
import com.privalio.ctkit.sdk.service.BikeService
import com.privalio.ctkit.sdk.service.FileUploadService
import contract.BikeCreateListener
import contract.BikeImageView
import contract.CameraListener
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File

/** Uploads a photo file (shrunk, as PNG) and returns its uploaded file to the camera screen. */
class Uploader : BasePresenter2<CameraListener>() {
    fun upload(file: File) {
        disposables.add(uploadPhoto(file.path)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ view?.onUploadSuccess(it) }, {
                Logger.error(it)
                view?.onError(it)
            }))
    }
}

private fun uploadPhoto(path: String) = Observable.fromCallable { path }
    .subscribeOn(Schedulers.io())
    .flatMap { ImageCompressor.loadCompressedImage(it) }
    .flatMap { FileUploadService().uploadFile(it, "file.png") }

/** The bike's image, else the first picture of its type. */
private fun imageOf(bike: Bike?): String? = bike?.bikeImageUrl ?: AppStore.state.singleBikeState().bikeType()?.images?.firstOrNull()

/**
 * The bike photo step: tells its screen the bike that was just registered (the store's bike), with
 * the first picture of its type while it has no image of its own (as the profile shows it), so Skip moves on.
 */
class BikeImagePresenter : BasePresenter2<BikeImageView>() {
    override fun updateView() {
        view?.setBike(AppStore.state.bikeState.bike?.run { copy(bikeImageUrl = imageOf(this)) })
    }
}

/**
 * The bike profile: the registered bike (the store's bike) and its image, saved with the photo.
 * A photo picked from the gallery is still a file on the phone: it is uploaded first.
 */
class BikeCreatePresenter : BasePresenter2<BikeCreateListener>() {

    fun getBike(): Bike? = AppStore.state.bikeState.bike

    /** The bike's image, else the first picture of its type. */
    val imageUrl: String?
        get() = imageOf(getBike())

    fun createBike(bike: Bike) {
        val image = bike.bikeImageUrl
        val photo = if (image != null && File(image).isFile) {
            uploadPhoto(image).map { uploaded -> bike.also { it.bikeImageUrl = uploaded.downloadUrl } }
        } else {
            Observable.just(bike)
        }
        disposables.add(photo
            .flatMap { BikeService().updateBike(it) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ saved ->
                AppStore.instance.dispatch(BikeUpdatedAction(saved))
                view?.onBikeCreated(saved)
            }, { error ->
                // The bike is registered already: the rider goes on with it as it is.
                Logger.error(error)
                view?.onBikeCreated(bike)
            }))
    }
}
