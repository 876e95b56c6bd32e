/*
 * Attaches one throwable to another as suppressed, through an addSuppressed method found by
 * reflection on Throwable. By default it returns a FallbackSuppressionStrategy. Both methods are
 * open, so subclasses can replace them.
 */
package app.suppression

import app.strategy.FallbackSuppressionStrategy
import app.strategy.SuppressionStrategy
import java.lang.reflect.Method

open class ThrowableSuppressor {

    open fun addSuppressed(cause: Throwable, exception: Throwable) {
        // If the lookup found no method, the safe call skips the invoke and the exception is not
        // attached.
        Reflection.addSuppressedMethod?.invoke(cause, exception)
    }

    open fun createStrategy(): SuppressionStrategy {
        return FallbackSuppressionStrategy()
    }

    // Looked up reflectively, so a missing method leaves the field null
    private object Reflection {
        @JvmField
        val addSuppressedMethod: Method? = Throwable::class.java.methods
            .firstOrNull { method ->
                method.name == "addSuppressed" && method.parameterTypes.singleOrNull() == Throwable::class.java
            }

        @JvmField
        val getSuppressedMethod: Method? = Throwable::class.java.methods
            .firstOrNull {method ->
                method.name == "getSuppressed"
            }
    }
}
