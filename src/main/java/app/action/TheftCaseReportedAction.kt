package app.action

import I9.a_2
import com.privalio.ctkit.sdk.data.TheftCase

/**
 * payload is private, so the theft case cannot be read outside this class.
 */
class TheftCaseReportedAction(private val payload: TheftCase) : a_2
