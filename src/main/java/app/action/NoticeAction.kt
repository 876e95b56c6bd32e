package app.action

import I9.a_2

/**
 * The string payload is required, but nothing here rejects an empty notice.
 */
class NoticeAction(val payload: String) : a_2
