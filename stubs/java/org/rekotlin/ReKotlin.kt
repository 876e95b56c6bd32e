/*
 * Stand-in for the ReKotlin store library (org.rekotlin), which is not served: a small working
 * replacement written from the app's calls, with only the members the app uses.
 */
package org.rekotlin

/** Marker of everything that can be dispatched to a [Store]. */
interface Action

/** Receives the (selected) state each time it changes. */
interface StoreSubscriber<State> {
    fun newState(state: State)
}

typealias DispatchFunction = (Action) -> Unit

typealias Reducer<State> = (action: Action, state: State?) -> State

/** Given dispatch and getState, wraps the next dispatch function of the chain. */
typealias Middleware<State> = (DispatchFunction, () -> State?) -> (DispatchFunction) -> DispatchFunction

/** The first action a store reduces when it starts without a state. */
class ReKotlinInit : Action
