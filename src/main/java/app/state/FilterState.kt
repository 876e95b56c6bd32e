/*
 * Holds the bikes' subscription list with its load flags; value() and subscriptions() return the
 * same list, and isReady() mirrors isLoaded.
 */
package app.state

import app.store.ViewState
import com.privalio.ctkit.sdk.data.CTSubscriptionModel

/** The bikes' subscriptions (read as subscriptionsState and subscriptions()). */
data class FilterState(
    val isLoading: Boolean,
    val isLoaded: Boolean,
    val subscriptions: List<CTSubscriptionModel>,
    val error: Throwable?
) : ViewState {
    fun subscriptions(): List<CTSubscriptionModel> = subscriptions
    fun value(): List<CTSubscriptionModel> = subscriptions
    fun isReady(): Boolean = isLoaded
}

object FilterStateFactory {
    /**
     * Starts not loaded, with an empty list rather than null.
     */
    fun create() = FilterState(false, false, emptyList(), null)
}
