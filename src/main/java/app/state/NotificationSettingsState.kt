/*
 * Immutable view state with nullable notification settings, loading and loaded flags, and a
 * nullable error.
 */
package app.state

import app.store.ViewState
import com.privalio.ctkit.sdk.data.NotificationSettings

data class NotificationSettingsState(
    val isLoading: Boolean,
    val isLoaded: Boolean,
    val notificationSettings: NotificationSettings?,
    val error: Throwable?
) : ViewState
