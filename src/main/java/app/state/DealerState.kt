package app.state

import app.store.ViewState
import com.privalio.ctkit.sdk.data.TheftCase

/** The selected bike's theft case and its load flags. */
data class DealerState(
    val isLoading: Boolean,
    val isLoaded: Boolean,
    val error: Throwable?,
    val theftCase: TheftCase?
) : ViewState

object DealerStateFactory {
    fun create() = DealerState(false, false, null, null)
}
