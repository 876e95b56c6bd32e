package reporting

/** The one notifier of failures: notifications.BleNotifier. */
typealias BleNotifier = notifications.BleNotifier
