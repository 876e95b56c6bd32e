// Stand-in for the Mapbox Maps SDK v11 style extension (expressions.dsl.generated), not served by Maven Central.
package com.mapbox.maps.extension.style.expressions.dsl.generated

import com.mapbox.maps.extension.style.expressions.generated.Expression

fun any(block: Expression.ExpressionBuilder.() -> Unit) = Expression.ExpressionBuilder("any").apply(block).build()

fun all(block: Expression.ExpressionBuilder.() -> Unit) = Expression.ExpressionBuilder("all").apply(block).build()
