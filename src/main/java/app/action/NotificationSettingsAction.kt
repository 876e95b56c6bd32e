/*
 * Wraps NotificationSettings in a ReKotlin action for dispatch to a store.
 */
package app.action

import org.rekotlin.Action
import com.privalio.ctkit.sdk.data.NotificationSettings

class NotificationSettingsAction(val settings: NotificationSettings) : Action
