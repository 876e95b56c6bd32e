/*
 * Turns a string event key into a newly built typed event and posts it on the default
 * EventDispatcher. This lets code that only holds a key reach subscribers of the typed event
 * classes. Each call fetches the dispatcher again and builds a new event instance.
 */
package app.subscription

import events.ChargingStartedEvent
import events.ChargingStoppedEvent
import events.DeviceOffEvent
import events.DeviceOnEvent
import events.EcuLockFailureEvent
import events.EcuLockSuccessEvent
import events.EcuUnlockFailureEvent
import events.EcuUnlockSuccessEvent
import events.ErlLockFailureEvent
import events.ErlLockSuccessEvent
import events.ErlUnlockFailureEvent
import events.ErlUnlockSuccessEvent
import messaging.EventDispatcher

fun postEventByKey(eventKey: String) {
    val eventDispatcher = EventDispatcher.getDefault()
    // Matching is exact and case-sensitive. A key that matches no branch falls through the when,
    // posts nothing and raises no error.
    when (eventKey) {
        "main_battery_charging_stop" -> eventDispatcher.post(ChargingStoppedEvent())
        "ecu_lock_success" -> eventDispatcher.post(EcuLockSuccessEvent())
        "device_on" -> eventDispatcher.post(DeviceOnEvent())
        "ecu_lock_failure" -> eventDispatcher.post(EcuLockFailureEvent())
        "main_battery_charging_start" -> eventDispatcher.post(ChargingStartedEvent())
        "erl_lock_success" -> eventDispatcher.post(ErlLockSuccessEvent())
        "device_off" -> eventDispatcher.post(DeviceOffEvent())
        "erl_unlock_success" -> eventDispatcher.post(ErlUnlockSuccessEvent())
        "erl_unlock_failure" -> eventDispatcher.post(ErlUnlockFailureEvent())
        "ecu_unlock_success" -> eventDispatcher.post(EcuUnlockSuccessEvent())
        "erl_lock_failure" -> eventDispatcher.post(ErlLockFailureEvent())
        "ecu_unlock_failure" -> eventDispatcher.post(EcuUnlockFailureEvent())
    }
}
