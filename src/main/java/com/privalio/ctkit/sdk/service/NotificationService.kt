/*
 * Turns a push message's data map into one Notification, or emits nothing when the map is empty or
 * its JSON cannot be read. The message text comes from the first key present, checked in the order
 * "default", "message", "body_loc_key". The localized-key case fills type and arguments instead of
 * the message. The id, event and bike_id fields are optional. registerDevice is a separate call
 * that posts the device token.
 */
package com.privalio.ctkit.sdk.service

import com.privalio.ctkit.sdk.data.Device
import com.privalio.ctkit.sdk.data.Notification
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import io.reactivex.Observable
import org.json.JSONException
import org.json.JSONObject
import api.ApiProvider

internal class NotificationService {

    fun parseNotification(remoteMessage: RemoteMessage): Observable<Notification> {
        // An empty map completes the stream without emitting an item.
        if (remoteMessage.data.isEmpty()) return Observable.empty()

        try {
            val notification = Notification()
            val jsonObject = JSONObject(remoteMessage.data)

            // When both "default" and "message" are present, only "default" is used.
            val message: String? = when {
                jsonObject.has("default") -> {
                    val placeholder = jsonObject.getString("default")
                    stripQuotes(placeholder)
                }
                jsonObject.has("message") -> {
                    val message = jsonObject.getString("message")
                    stripQuotes(message)
                }
                jsonObject.has("body_loc_key") -> {
                    val key = jsonObject.getString("body_loc_key")
                    val type = object : TypeToken<Array<String>>() {}.type
                    // getString throws JSONException when body_loc_args is missing, so the whole
                    // parse then emits nothing.
                    val argumentsJson = jsonObject.getString("body_loc_args")
                    try {
                        // Malformed argument JSON is only printed, and the arguments field keeps
                        // its previous value.
                        notification.arguments = Gson().fromJson(argumentsJson, type)
                    } catch (e: JsonSyntaxException) {
                        e.printStackTrace()
                    }

                    notification.type = stripQuotes(key)
                    null
                }
                else -> null
            }

            (if (jsonObject.has("id")) {
                val id = jsonObject.getString("id")
                stripQuotes(id)
            } else {
                null
            })?.let { notification.id = it.toLong() }

            if (jsonObject.has("event")) {
                val event = jsonObject.getString("event")
                notification.event = stripQuotes(event)
            }

            if (jsonObject.has("bike_id"))
                // getInt also accepts a numeric string, for example "42" gives 42. A value that is
                // not a number throws JSONException.
                notification.bikeId = jsonObject.getInt("bike_id")

            notification.message = message

            return Observable.just(notification)
        } catch (e: JSONException) {
            return Observable.empty()
        }
    }

    fun registerDevice(deviceToken: String) : Observable<Device> {
        val device = Device(deviceToken)
        return ApiProvider.ctRestCalls.registerDeviceForCloudMessaging(device)
    }

    private fun stripQuotes(input: String): String {
        // Removes every double quote, including ones inside the text, so a\"b becomes ab.
        return input.replace("\"", "")
    }

    companion object
}
