/*
 * Turns raw characteristic bytes into display strings: decodeValue picks a helper by ValueFormat,
 * and every helper except the INT8 one reads the array little-endian (first byte lowest). The INT8
 * path goes through BigInteger, which reads big-endian two's complement. ByteDecoder only forwards
 * to the top-level function.
 */
package gatt.codec

import gatt.format.ValueFormat
import java.math.BigInteger

fun bytesToString(byte: ByteArray): String {
    var result = ""
    if (byte.isNotEmpty()) {
        // text ends at the first zero byte, or at the end of the array
        var end = 0
        while (end < byte.size && byte[end] != 0.toByte()) {
            end++
        }
        result = String(byte, 0, end)
    }
    return result
}

/**
 * One byte is sign-extended. With two or more bytes, only the first two are read, and byte[1] is
 * left unmasked so its sign carries; for example, [0x34, 0xFF] gives -204. An empty array throws.
 */
fun bytesToShort(byte: ByteArray): Int{
    return if (byte.size == 1) {
        return byte[0].toShort().toInt()
    } else {
        (byte[1].toInt() shl 8) or
                (byte[0].toInt() and 0xFF)
    }
}

/**
 * Needs at least four bytes; any after the fourth are ignored.
 */
fun bytesToInt(byte: ByteArray): Int{
    return (byte[3].toInt() shl 24) or
            ((byte[2].toInt() and 0xFF) shl 16) or
            ((byte[1].toInt() and 0xFF) shl 8) or
            (byte[0].toInt() and 0xFF)
}

/**
 * Each byte is masked and shifted 8 bits further than the last, so [0x10, 0x02] gives 0x0210 =
 * 528, and an empty array gives 0.
 */
fun bytesToUnsignedInt(byte: UByteArray): Int {
    var signed = 0
    var shift = 0
    for (b in byte) {
        signed += (b.toInt() and 0xFF) shl (shift * 8)
        shift++
    }
    return signed
}

fun bytesToBigInteger(byte: ByteArray): Int {
    return try {
        BigInteger(byte).toInt()
    } catch (e: Exception) {
        0 // empty or unparsable input
    }
}

/**
 * Decodes the byte array received based on the value ValueFormat
 */
fun decodeValue(type: ValueFormat, byte: ByteArray): String {
    return when (type) {
        ValueFormat.ASCII -> bytesToString(byte)
        ValueFormat.INT8 -> bytesToBigInteger(byte).toString()
        ValueFormat.UINT8 -> bytesToUnsignedInt(byte.asUByteArray()).toString()
        ValueFormat.UINT16 -> bytesToUnsignedInt(byte.asUByteArray()).toString()

        ValueFormat.INT16 -> bytesToShort(byte).toString()
        ValueFormat.INT32 -> bytesToInt(byte).toString()
        // Four bytes with the top bit set give a negative Int here, and toUInt reinterprets those
        // bits: all 0xFF gives 4294967295.
        ValueFormat.UINT32 -> bytesToUnsignedInt(byte.asUByteArray()).toUInt().toString()

        else -> bytesToString(byte)
    }
}

/** The decoder as the bike5 readers call it. */
object ByteDecoder {
    fun decodeValue(type: ValueFormat, byte: ByteArray): String = gatt.codec.decodeValue(type, byte)
}
