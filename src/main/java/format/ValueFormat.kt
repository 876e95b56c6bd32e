package format

/** The one value format: [gatt.format.ValueFormat]. */
typealias ValueFormat = gatt.format.ValueFormat
