// Stand-in for the Mapbox Maps SDK v11 style extension (expressions.generated), not served by Maven Central: an expression tree; filters of get, literal, gt, lt, all and any are evaluated on a feature.
package com.mapbox.maps.extension.style.expressions.generated

import com.mapbox.geojson.Feature

class Expression(val operator: String, val arguments: List<Any?>) {
    /** Whether a layer with this filter draws the feature. */
    fun matches(feature: Feature): Boolean = evaluate(feature) == true

    private fun evaluate(feature: Feature): Any? = when (operator) {
        "get" -> feature.getProperty(arguments[0] as String)?.takeIf { it.isJsonPrimitive }?.asJsonPrimitive
            ?.let { if (it.isNumber) it.asDouble else it.asString }
        "all" -> arguments.all { (it as? Expression)?.evaluate(feature) == true }
        "any" -> arguments.any { (it as? Expression)?.evaluate(feature) == true }
        "gt", "lt" -> {
            val a = number(arguments[0], feature)
            val b = number(arguments[1], feature)
            a != null && b != null && if (operator == "gt") a > b else a < b
        }
        else -> null
    }

    private fun number(argument: Any?, feature: Feature): Double? = when (argument) {
        is Expression -> argument.evaluate(feature) as? Double
        is Number -> argument.toDouble()
        else -> null
    }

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
