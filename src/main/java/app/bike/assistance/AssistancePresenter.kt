package app.bike.assistance

import app.store.AppStore
import app.store.StoreSubscriber
import base.BasePresenter2
import com.privalio.ctkit.sdk.data.Bike
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * Follows the selected bike for the assistance screen. Each change reaches the view on the main
 * thread after the current work, so a screen attached while it is being made gets it once its
 * view exists.
 */
class AssistancePresenter : BasePresenter2<AssistanceView>(), StoreSubscriber<Bike?> {

    private var shownBikeId: Int? = null

    /** On attaching: follows the selected bike. */
    override fun refresh() {
        AppStore.instance.subscribe(this) { it.select { state -> state.bikeState.selectedBike }.skipRepeats() }
    }

    override fun onStateChanged(state: Bike?) {
        AndroidSchedulers.mainThread().scheduleDirect {
            val view = view ?: return@scheduleDirect
            if (shownBikeId != null && shownBikeId != state?.id) view.onMapReset()
            shownBikeId = state?.id
            view.onBikeChanged(state)
        }
    }

    override fun detachView() {
        AppStore.instance.unsubscribe(this)
        super.detachView()
    }
}
