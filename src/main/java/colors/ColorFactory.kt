package colors

import com.mapbox.maps.extension.style.expressions.generated.Expression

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

    fun rgba(block: Channels.() -> Unit): Expression = Expression("rgba", Channels().apply(block).values)
}
