/*
 * Action holding an unknown throwable privately, so code outside this class cannot read it.
 */
package app.action

import app.store.Action

class UnknownFailure(private val error: Throwable) : Action
