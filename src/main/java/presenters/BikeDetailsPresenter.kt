package presenters

import app.store.AppStore
import app.store.StoreSubscriber
import base.BasePresenter2
import com.privalio.ctkit.sdk.data.Bike
import com.privalio.ctkit.sdk.data.BikeFeatures
import com.privalio.ctkit.sdk.service.InviteService
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import listeners.BikeDetailsActionListener

/**
 * The settings grid's presenter: shows the selected bike with its features and the number of
 * bikes (which decides whether bikes can be switched), and counts the friends a bike is shared
 * with before the share screen opens.
 */
class BikeDetailsPresenter : BasePresenter2<BikeDetailsActionListener>(),
    StoreSubscriber<Triple<Bike?, Int, BikeFeatures?>> {

    override fun attach(view: BikeDetailsActionListener) {
        super.attachView(view)
        AppStore.instance.subscribe(this) { state ->
            state.select { Triple(it.bikeState.bike, it.bikeState.bikes.size, it.featuresState.features) }.skipRepeats()
        }
    }

    override fun onStateChanged(state: Triple<Bike?, Int, BikeFeatures?>) {
        val (bike, count, features) = state
        if (bike != null && features != null) view?.onBikeLoaded(bike, count, features)
    }

    /** Counts the accepted invites of the selected bike; a failed count is 0. */
    fun share() {
        val bike = AppStore.instance.state.bikeState.bike ?: return view?.onFriendsCountChanged(0) ?: Unit
        disposables.add(InviteService().fetchAcceptedInvites(bike)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ view?.onFriendsCountChanged(it.data.size) }, { view?.onFriendsCountChanged(0) }))
    }

    fun release() {
        AppStore.instance.unsubscribe(this)
        onDestroy()
    }
}
