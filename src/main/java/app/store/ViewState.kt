package app.store

/** Marker of the store's sub-states. */
interface ViewState
