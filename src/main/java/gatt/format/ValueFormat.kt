package gatt.format

/** How the bytes of one characteristic parameter are encoded (see gatt.codec.decodeValue). */
enum class ValueFormat { INT8, UINT8, INT16, UINT16, INT32, UINT32, ASCII }
