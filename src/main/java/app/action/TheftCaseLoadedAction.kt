/*
 * Wraps a loaded TheftCase in a ReKotlin action for dispatch to a store.
 */
package app.action

import org.rekotlin.Action
import com.privalio.ctkit.sdk.data.TheftCase

class TheftCaseLoadedAction(val theftCase: TheftCase) : Action
