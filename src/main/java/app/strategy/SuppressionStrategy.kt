package app.strategy

/** How a [app.suppression.ThrowableSuppressor] attaches one exception to another. */
interface SuppressionStrategy

/** The strategy used when no other is supplied: the suppressor's own reflective addSuppressed. */
class FallbackSuppressionStrategy : SuppressionStrategy
