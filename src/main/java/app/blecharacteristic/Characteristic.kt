package app.blecharacteristic

import android.util.Range
import app.bikesettings.BikeField
import gatt.format.ValueFormat
import java.util.UUID

/** One GATT characteristic of the bike: its name, UUID and the parameters packed in its value. */
class Characteristic(val name: String, val uuid: UUID, val parameters: List<CharacteristicParameter>)

/** One field of a characteristic's value: its inclusive byte range, encoding and bike field. */
class CharacteristicParameter(val range: Range<Int>, val format: ValueFormat, val field: BikeField) {
    val key: BikeField get() = this.field
}
