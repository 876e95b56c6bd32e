/*
 * Reads and patches a bike's notification settings through the ApiProvider client; updates are
 * sent under the bikeId stored in the settings object itself.
 */
package com.privalio.ctkit.sdk.service

import com.privalio.ctkit.sdk.data.NotificationSettings
import io.reactivex.Observable
import api.ApiProvider

class NotificationSettingsService {
    fun fetchNotificationSettings(bikeId: Int) : Observable<NotificationSettings> {
        return ApiProvider.api().fetchNotificationSettingsWithBikeId(bikeId)
    }

    fun updateNotificationSettings(settings : NotificationSettings) : Observable<NotificationSettings> {
        return ApiProvider.api().patchNotifications(settings.bikeId, settings)
    }
}
