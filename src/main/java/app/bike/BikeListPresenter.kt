/*
 * Fetches all bikes and tells the view only whether the list is non-empty. The subscription is
 * added to the base compositeDisposable only when that is non-null. On error the view gets the
 * previous hasBikes value again, which is false until a load succeeds.
 */
package app.bike

import com.privalio.ctkit.sdk.data.Bike
import com.privalio.ctkit.sdk.service.BikeService
import base.BasePresenter

class BikeListPresenter : BasePresenter<BikeListView>() {

    private var hasBikes: Boolean = false

    override fun updateView() {
        view?.showHasBikes(hasBikes)
    }

    fun loadBikes() {
        compositeDisposable?.add(
                BikeService().fetchAllBikes2()
                        .subscribe({ bikes ->
                            onBikesLoaded(this, bikes)
                        }, {
                            updateView()
                        })
        )
    }

    private fun onBikesLoaded(presenter: BikeListPresenter, bikes: List<Bike>) {
        hasBikes = bikes.isNotEmpty()
        presenter.updateView()
    }
}
