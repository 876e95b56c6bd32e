package characteristic

/** The one Bluetooth characteristic model: [app.blecharacteristic.Characteristic]. */
typealias Characteristic = app.blecharacteristic.Characteristic
typealias CharacteristicParameter = app.blecharacteristic.CharacteristicParameter
