package model

/** The dashboard's tab screens. */
enum class FragmentType {
    LocationDashBoard
}
