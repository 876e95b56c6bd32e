/*
 * Callback that receives each BLE status event.
 */
package app.event;

import app.ble.BleStatus;

public interface EventListener {
    void onEvent(BleStatus status);
}
