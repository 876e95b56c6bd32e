/*
 * Data class that holds one log tag string.
 */
package app.log

data class Tag(val tag: String)
