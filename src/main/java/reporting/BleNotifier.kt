package reporting

typealias BleNotifier = notifier.BleNotifier
