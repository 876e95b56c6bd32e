/*
 * Submits a drafted theft report: photos from TheftReportDraft are compressed and uploaded, their
 * URLs are attached to the draft case, and the case is then created on the backend. uploadImages
 * is the entry point and calls saveTheftCase only after every upload has finished. saveTheftCase
 * also starts a user-profile update and a bike-colour update from the same draft without waiting
 * for the case to be created. The outcome is reported through saveSucceeded and saveFailed, and
 * each of them is only ever set to true.
 */
package app.theft

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.action.BikeSetAction
import app.action.BikeUpdatedAction
import app.action.TheftCaseLoadedAction
import app.action.UpdateUserAction
import app.country2.BikeColors
import app.country2.TheftReportDraft
import app.util.ImageCompressor
import app.state.AppStore
import app.util.Logger
import base.BaseViewModel
import com.privalio.ctkit.sdk.data.Bike
import com.privalio.ctkit.sdk.service.AuthService
import com.privalio.ctkit.sdk.service.BikeService
import com.privalio.ctkit.sdk.service.FileUploadService
import com.privalio.ctkit.sdk.service.TheftCaseService
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.io.File

class TheftReportViewModel : BaseViewModel() {


    private val saveSucceeded = MutableLiveData<Boolean>()
    private val saveFailed = MutableLiveData<Boolean>()

    fun getSaveFailed(): LiveData<Boolean> {
        return saveFailed
    }

    fun getSaveSucceeded(): LiveData<Boolean> {
        return saveSucceeded
    }


    /**
     * Captured at construction; saveTheftCase creates a case only when this is non-null.
     */
    private val bike: Bike? = AppStore.store.state.bikeState.selectedBike
    fun uploadImages(context: Context) {
        val images = TheftReportDraft.instance.photos
        // Collects the URLs of the photos for the theft case
        val localFotoUrls = ArrayList<String>()

        // The snapshot URL is the bike type's first image, else the selected bike's image URL; it
        // may stay null.
        var snapshotUrl: String? = AppStore.store.state.bikeTypeState.bikeType?.images?.let { it.firstOrNull() }
        if (snapshotUrl == null) {
            snapshotUrl = AppStore.store.state.bikeState.selectedBike?.bikeImageUrl
        }

        val d = Observable.fromIterable(images).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .filter { image ->
                    // The snapshot image is already online, so only its URL is kept
                    if (snapshotUrl != null) {
                        // A photo whose path equals the snapshot URL read as a file path is not
                        // uploaded again; the URL itself is added to the list instead.
                        if (image.path == File(snapshotUrl).path) {
                            synchronized(localFotoUrls) { localFotoUrls.add(snapshotUrl) }
                            false
                        } else true
                    } else true
                }
                .flatMap { image ->
                    Observable.just(File(image.path))
                }
                .flatMap {
                    ImageCompressor.instance.loadCompressedImage(it.path)
                }
                .flatMap {
                    // Uploads run concurrently through flatMap, so download URLs are added in
                    // completion order, not in photo order.
                    FileUploadService().uploadFile(it, "file.png")
                }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete {
                    // Runs only when every upload succeeded; on any error the chain ends in the
                    // error handler, saveFailed is set and no case is created. With an empty photo
                    // list, completion comes at once and the case is saved with no images.
                    TheftReportDraft.instance.theftCase.images = localFotoUrls
                    this.saveTheftCase(context)
                }
                .subscribe({
                    // Uploads that return no download URL are left out of the case's images
                    // without any error.
                    it.downloadUrl?.let { it1 -> synchronized(localFotoUrls) { localFotoUrls.add(it1) } }
                }, {
                    Logger.instance.logError(it)
                    saveFailed.setValue(true)
                })

        d?.let { disposables.add(it) }
    }

    private fun saveTheftCase(context: Context) {
        var theftCase = TheftReportDraft.instance.theftCase
        // Without a selected bike at construction no case is created and neither success nor
        // failure is posted, while the user and colour updates below still run.
        bike?.let { theftBike ->
            TheftCaseService().createTheftCase2(theftCase)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        TheftReportDraft.instance.theftCase = it
                        AppStore.store.dispatch(TheftCaseLoadedAction(it))

                        val bike = AppStore.store.state.bikeState.selectedBike
                        // The bike is set again only if it is still the selected one.
                        if (bike != null && bike.id == theftBike.id) {
                            AppStore.store.dispatch(BikeSetAction(theftBike))
                        }

                        saveSucceeded.setValue(true)
                    }, {
                        Logger.instance.logError(it)
                        saveFailed.setValue(true)

                    })
        }

        // These run right after the create request is started, not after it completes.
        syncUserWithTheftCase()

        updateBikeColor(context)
    }

    private fun updateBikeColor(context: Context) {

        val bike = AppStore.store.state.bikeState.selectedBike
        if (bike != null) {
            TheftReportDraft.instance.theftCase.bikeColor?.let { bikeColorName ->
                val bikeColor = BikeColors.instance.colors.firstOrNull {
                    // The draft holds the colour as its displayed name, so each known colour's
                    // localised string is compared to find the matching hex value.
                    context.getString(it.nameResId) == bikeColorName
                }

                if (bikeColor != null) {
                    // The bike is updated only when the colour changes and the matched colour has
                    // a non-empty hex value; the local bike object is changed before the request
                    // is sent.
                    if (bike.colorHex != bikeColor.colorHex && bikeColor.colorHex != "") {
                        bike.colorHex = bikeColor.colorHex

                        BikeService().updateBike(bike)
                                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe({
                                    AppStore.store.dispatch(BikeUpdatedAction(it))
                                }, {
                                    Logger.instance.logError(it)
                                })
                    }
                }
            }
        }

    }

    private fun syncUserWithTheftCase() {
        val theftCase = TheftReportDraft.instance.theftCase
        val user = AppStore.store.state.userState.user

        if(user != null){

            // Each profile field is overwritten only when the draft value differs and is neither
            // null nor empty; the user is then sent to the server even if nothing changed.
            if (user.name != theftCase.ownerName && theftCase.ownerName != "" && theftCase.ownerName != null) {
                user.name = theftCase.ownerName
            }

            if (user.phoneNumber != theftCase.ownerPhone && theftCase.ownerPhone != "" && theftCase.ownerPhone != null) {
                user.phoneNumber = theftCase.ownerPhone
            }

            if (user.houseNumber != TheftReportDraft.instance.reportLink?.toIntOrNull() && TheftReportDraft.instance.reportLink?.toIntOrNull() != null) {
                user.houseNumber = TheftReportDraft.instance.reportLink?.toIntOrNull()
            }

            if (user.address != TheftReportDraft.instance.reportNumber && TheftReportDraft.instance.reportNumber != "" && TheftReportDraft.instance.reportNumber != null) {
                user.address = TheftReportDraft.instance.reportNumber
            }

            if (user.city != theftCase.ownerCity && theftCase.ownerCity != "" && theftCase.ownerCity != null) {
                user.city = theftCase.ownerCity
            }

            if (user.country != theftCase.ownerCountry && theftCase.ownerCountry != "" && theftCase.ownerCountry != null) {
                user.country = theftCase.ownerCountry
            }

            if (user.postalCode != theftCase.ownerPostalCode && theftCase.ownerPostalCode != "" && theftCase.ownerPostalCode != null) {
                user.postalCode = theftCase.ownerPostalCode
            }

            AuthService().updateUser(user)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        AppStore.store.dispatch(UpdateUserAction(it))
                    }, {
                        Logger.instance.logError(it)
                    })
        }
    }
}
