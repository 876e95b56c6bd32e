package app.action

import I9.a_2

/**
 * The string payload is required, but nothing here rejects an empty string.
 */
class TextAction(val payload: String) : a_2
