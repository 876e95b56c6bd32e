package app.state

import app.store.ViewState
import com.privalio.ctkit.sdk.data.CTNewSubscriptionModel

/**
 * The subscription list, its load flags and a nullable error as one state.
 */
data class NewBikeSubscriptionState(
    val loading: Boolean,
    val loaded: Boolean,
    val subscriptions: List<CTNewSubscriptionModel>,
    val error: Throwable?
) :
    ViewState
