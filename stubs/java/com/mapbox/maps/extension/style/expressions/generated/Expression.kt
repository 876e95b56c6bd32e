// Stand-in for the Mapbox Maps SDK v11 style extension (expressions.generated), not served by Maven Central: an expression tree, not evaluated.
package com.mapbox.maps.extension.style.expressions.generated

class Expression(val operator: String, val arguments: List<Any?>) {
    class ExpressionBuilder(private val operator: String) {
        private val arguments = ArrayList<Any?>()

        fun get(key: String) {
            arguments += Expression("get", listOf(key))
        }

        fun literal(value: String) {
            arguments += value
        }

        fun literal(value: Long) {
            arguments += value
        }

        fun gt(block: ExpressionBuilder.() -> Unit) {
            arguments += ExpressionBuilder("gt").apply(block).build()
        }

        fun lt(block: ExpressionBuilder.() -> Unit) {
            arguments += ExpressionBuilder("lt").apply(block).build()
        }

        fun build() = Expression(operator, arguments)
    }
}
