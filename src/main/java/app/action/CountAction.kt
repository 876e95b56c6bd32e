package app.action

import I9.a_2

/**
 * count defaults to 1 when omitted, and nothing here rejects zero or negatives.
 */
class CountAction(val count: Int = 1) : a_2
