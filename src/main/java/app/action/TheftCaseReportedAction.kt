/*
 * Wraps a reported TheftCase in a ReKotlin action; the payload stays private.
 */
package app.action

import org.rekotlin.Action
import com.privalio.ctkit.sdk.data.TheftCase

class TheftCaseReportedAction(private val payload: TheftCase) : Action
