package app.state

/** Default (empty, not loaded) values of the sub-states below, one factory each. */
object FlagStateFactory {
    fun create() = NewBikeSubscriptionState(false, false, emptyList(), null)
}

object GeofenceStateFactory {
    fun create() = GeofenceListState(false, false, ArrayList(), null)
}

object InviteStateFactory {
    fun create() = FriendListState(false, false, ArrayList(), false, false, ArrayList(), null)
}

object ListStatusStateFactory {
    fun create() = GeofenceStatsState(false, false, emptyList(), null)
}

object LoadingStateFactory {
    fun create() = LoginState(false, false, null)
}

object LocationsStateFactory {
    fun create() = LocationHistoryFilterState(emptyList(), false, false, java.util.Date(), emptyList(), emptyList(), emptyList(), 0)
}

object PreferenceStateFactory {
    fun create() = NotificationSettingsState(false, false, null, null)
}

object SimpleStateFactory {
    fun create() = PasswordResetState(false, false, null)
}

/** The rides list; pageNo 0 until the first page is in. */
object RideState {
    fun create() = RidesListState(false, false, 0, ArrayList(), null, null)
}
