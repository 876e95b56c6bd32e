package model

/** The two Bluetooth permission screens: asking for the permissions, asking to switch Bluetooth on. */
enum class BluetoothPermissionType { Permission, SwitchOn }

/** What a bike search ended with, when it did not find exactly one bike. */
enum class BluetoothSearchResult { NoBike, StillNoBikesFound, ManyBikes }
