/*
 * Makes app.ble.BleOnboardingService reachable as ble.BleOnboardingService.
 */
package ble

typealias BleOnboardingService = app.ble.BleOnboardingService
