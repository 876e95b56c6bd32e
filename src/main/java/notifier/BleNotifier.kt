/*
 * Lets the notifier package reach notifications.BleNotifier under the same name.
 */
package notifier

typealias BleNotifier = notifications.BleNotifier
