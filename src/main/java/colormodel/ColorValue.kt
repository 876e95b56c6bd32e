package colormodel

/**
 * A colour as a style expression (the same thing as expression.ColorValue).
 */
typealias ColorValue = expression.ColorValue
