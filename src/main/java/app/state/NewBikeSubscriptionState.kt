/*
 * Immutable view state for new subscription models, with loading flags and a nullable error.
 */
package app.state

import app.store.ViewState
import com.privalio.ctkit.sdk.data.CTNewSubscriptionModel

data class NewBikeSubscriptionState(
    val isLoading: Boolean,
    val isLoaded: Boolean,
    val subscriptions: List<CTNewSubscriptionModel>,
    val error: Throwable?
) :
    ViewState {
    fun value(): List<CTNewSubscriptionModel> = subscriptions
    /**
     * Reports only isLoaded and does not consult isLoading.
     */
    fun isReady(): Boolean = isLoaded
}
