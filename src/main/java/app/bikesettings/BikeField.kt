package app.bikesettings

/** The bike's values as the Bluetooth characteristics carry them (settings, static stats, live info). */
@Suppress("EnumEntryName")
enum class BikeField {
    // settings
    bikeOnOff, lightsOnOff, ecuLockOnOff, erlLockOnOff, changeSupportMode, digitalIOOnOff,
    thirtySixVLightsOnOff, batteryLockOpenClose,
    // static stats
    bikeType, bikeSerialNumber, batterySerialNumber, bikeSoftwareVersion, controllerSoftwareVersion,
    displaySoftwareVersion, bikeDesignCapacity, wheelDiameter, bleVersion, airVersion,
    // live information
    bikeStatus, bikeSpeed, bikeRange, bikeOdometer, bikeBatterySOC, bikeBatterySOCPercentage,
    bikeSupportMode, bikeLightStatus, erlLockStatus, ecuLockStatus,
    gpsLongitude, gpsLatitude, gpsAltitude, gpsHDOP, gpsSpeed,
    bikeBatteryFCC, bikeBatteryFCCPercentage, bikeBatteryChargingCycles, bikeBatteryPackVoltage,
    bikeBatteryTemperature, bikeBatteryErrors, bikeBatteryState, backupBatteryVoltage,
    backupBatteryPercentage, bikeBatteryActualCurrent,
    bikeActualTorque, bikeWheelSpeed, motorPower, motorErrors, pedalCadence, pedalPower,
    receivedSignalStrength
}

/** The settings that can be written to the bike. */
enum class BikeSettingType {
    BikeOnOff, LightsOnOff, ECULockOnOff, ERLLockOnOff, ChangeSupportMode, DigitalIOOnOff,
    ThirtySixVLightsOnOff, BatteryLockOpenClose
}
