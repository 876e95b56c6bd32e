package app.state

import app.store.ViewState

/** One value set by SetValueAction (the active dashboard). */
data class SingleValueState(val value: Any?) : ViewState {
    fun update(value: Any?) = SingleValueState(value)
}

object SingleValueStateFactory {
    fun create() = SingleValueState(null)
}
