/*
 * Data class that holds one log message string.
 */
package app.log

data class Message(val message: String)
