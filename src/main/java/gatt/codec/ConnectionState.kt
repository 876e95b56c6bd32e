package gatt.codec

import L7.O_2
import L7.P_2

/**
 * True only when c() equals CONNECTED. Every other value counts as disconnected.
 */
fun P_2.isConnected(): Boolean {
    return c() == O_2.a_2.CONNECTED
}
