package events

/** Bike events that a silent push message announces (app.subscription.postEventByKey posts them). */
class ChargingStartedEvent

class ChargingStoppedEvent

class DeviceOnEvent

class DeviceOffEvent

class EcuLockSuccessEvent

class EcuLockFailureEvent

class EcuUnlockSuccessEvent

class EcuUnlockFailureEvent

class ErlLockSuccessEvent

class ErlLockFailureEvent

class ErlUnlockSuccessEvent

class ErlUnlockFailureEvent
