package app.action

import I9.a_2
import com.privalio.ctkit.sdk.data.TheftCase

/**
 * The theft case payload is non-null and read-only after construction.
 */
class TheftCaseLoadedAction(val payload: TheftCase) : a_2
