package app.ble

/** The state of the Bluetooth link to the bike, as the screens show it. */
enum class BleStatus { Unset, Searching, Connected, Disconnected }
