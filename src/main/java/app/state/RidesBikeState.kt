/*
 * Combines ride list and bike states, and as a plain class its equality is reference identity.
 */
package app.state

import app.store.ViewState

class RidesBikeState(val ridesListState: RidesListState, val bikeState: BikesState) : ViewState
