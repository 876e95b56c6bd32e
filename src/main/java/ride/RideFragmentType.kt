package ride

/** The screen a ride screen was opened from: the ride list or the ride tab. */
enum class RideFragmentType {
    RideList,
    GalvoNor
}
