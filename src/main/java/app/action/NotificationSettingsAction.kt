package app.action

import I9.a_2
import com.privalio.ctkit.sdk.data.NotificationSettings

/**
 * The settings payload is non-null and cannot be reassigned.
 */
class NotificationSettingsAction(val payload: NotificationSettings) : a_2
