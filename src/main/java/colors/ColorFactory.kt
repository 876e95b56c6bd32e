package colors

import colormodel.ColorValue

/**
 * Builds colour expressions: rgba { channel(r); channel(g); channel(b); alpha(a) } gives
 * ["rgba", r, g, b, a].
 */
object ColorFactory {
    class Channels {
        internal val values = ArrayList<Any>()

        fun channel(value: Int) {
            values += value
        }

        fun alpha(value: Double) {
            values += value
        }
    }

    fun rgba(block: Channels.() -> Unit): ColorValue = ColorValue("rgba", Channels().apply(block).values)
}
