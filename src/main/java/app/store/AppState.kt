/*
 * Gathers every sub-state into one immutable AppState and defines appReducer, which builds a new
 * AppState for each action. It hands each sub-state reducer the action and its previous sub-state;
 * on the first call that is null, so the reducer supplies its own default. Because every reducer
 * sees every action, one action can change several sub-states in a single pass. The members after
 * the constructor are read-only aliases and views over the stored sub-states. A few of them
 * (ridesBikeState, bikeState(), network, dialog) build a new object on each read instead of
 * storing one.
 */
package app.store

import app.state.ActivityListState
import app.state.BatteryState
import app.state.BikeState
import app.state.BikeState2
import app.state.BikesState
import app.state.ComparisonState
import app.state.DealerState
import app.state.DealersState
import app.state.ErrorState
import app.state.FilterState
import app.state.FlagState
import app.state.FriendListState
import app.state.GeofenceListState
import app.state.GeofenceStatsState
import app.state.ItemListState
import app.state.LoadState
import app.state.LocationHistoryFilterState
import app.state.LoginState
import app.state.NewBikeSubscriptionState
import app.state.NotificationSettingsState
import app.state.PasswordResetState
import app.state.RidesBikeState
import app.state.RidesListState
import app.state.SingleBikeState
import app.state.SingleValueState
import app.state.StateValue
import app.state.UserState
import app.state.reducers.ActivityListReducer
import app.state.reducers.BatteryStatisticsReducer
import app.state.reducers.BikesReducer
import app.state.reducers.ClearableListReducer
import app.state.reducers.DealerReducer
import app.state.reducers.DealersReducer
import app.state.reducers.ErrorReducer
import app.state.reducers.FilterStateReducer
import app.state.reducers.FlagReducer
import app.state.reducers.FlagStateReducer
import app.state.reducers.GeofenceReducer
import app.state.reducers.InviteReducer
import app.state.reducers.ItemListReducer
import app.state.reducers.ListStatusReducer
import app.state.reducers.LoadStateReducer
import app.state.reducers.LoadingReducer
import app.state.reducers.LocationsReducer
import app.state.reducers.PreferenceReducer
import app.state.reducers.RideReducer
import app.state.reducers.SimpleStateReducer
import app.state.reducers.SingleBikeReducer
import app.state.reducers.SingleValueReducer
import app.state.reducers.TripDetailReducer
import app.state.reducers.UserReducer
import com.privalio.ctkit.sdk.data.CTNewSubscriptionModel

/**
 * The whole state of the app's one store: one sub-state per reducer of app/state/reducers. Callers
 * reach several sub-states under more than one name (bikeState / bikesState / bikeStatus, the
 * function forms bikeState() ...); those are the members below the constructor.
 */
data class AppState(
    val userState: UserState,
    val errorState: ErrorState,
    val loginState: LoginState,
    val passwordResetState: PasswordResetState,
    /** The bikes and the selected bike. */
    val bikeState: BikesState,
    /** The selected bike's type. */
    val bikeTypeState: SingleBikeState,
    val featuresState: LoadState,
    /** The selected bike's state as the backend reports it. */
    val bikeStateModel: FlagState,
    val batteryState: BatteryState,
    /** The selected bike's statistics. */
    val bikeState2: BikeState2,
    val activities: ActivityListState,
    val dealersState: DealersState,
    /** The theft case of the selected bike. */
    val dealerState: DealerState,
    val subscriptionsState: FilterState,
    val newSubscriptionsState: NewBikeSubscriptionState,
    val geofenceListState: GeofenceListState,
    val geofenceStatsState: GeofenceStatsState,
    val friendListState: FriendListState,
    /** Today's locations of the selected bike. */
    val itemListState: ItemListState,
    /** The location-history filters and what they show. */
    val vehicleState: LocationHistoryFilterState,
    val notificationSettingsState: NotificationSettingsState,
    val ridesState: RidesListState,
    val comparisonState: ComparisonState,
    /** The active dashboard. */
    val dashboardState: SingleValueState,
    val drivingReportState: app.state.DrivingReportState,
    /** The last account request of app.startup.StartupPresenter. */
    val startup: app.startup.state.StartupState
) {
    /**
     * Each alias getter returns the stored bikeState itself, so all of these names always agree.
     */
    val bikesState: BikesState get() = bikeState
    val bikeStatus: BikesState get() = bikeState
    val bikeListState: BikesState get() = bikeState
    val bikes: BikesState get() = bikeState
    val userStatus: UserState get() = userState
    /**
     * featureState and featuresStatus are further names for featuresState.
     */
    val featureState: LoadState get() = featuresState
    val featuresStatus: LoadState get() = featuresState
    /**
     * Alias of geofenceListState.
     */
    val geofenceState: GeofenceListState get() = geofenceListState
    val ridesListState: RidesListState get() = ridesState
    /**
     * statisticsState reads the comparison sub-state.
     */
    val statisticsState: ComparisonState get() = comparisonState
    /**
     * Built anew on each read from the current rides and bikes sub-states; it keeps nothing of its
     * own between reads.
     */
    val ridesBikeState: RidesBikeState get() = RidesBikeState(ridesState, bikeState)
    /**
     * Points at the RideStore object, so callers can refresh the widgets through the state.
     */
    val rideStore: app.state.RideStore get() = app.state.RideStore
    /** Offline while the phone has no network with internet access. */
    val network: app.state.NetworkState get() = app.state.NetworkState(!api.ApiProvider.isOnline())
    /**
     * Null when no error is stored. Otherwise it is the error's message, or its toString() when
     * the message is null, so an error without a message still yields text.
     */
    val dialog: app.state.DialogState get() = app.state.DialogState(errorState.error?.let { it.message ?: it.toString() })

    /** The selected bike with its features, dealer and backend state. */
    fun bikeState(): BikeState = BikeState(bikeState, featuresState, dealersState, bikeStateModel)
    /**
     * Function forms of the same sub-states; each returns the stored object itself.
     */
    fun bikesState(): BikesState = bikeState
    fun bikes(): BikesState = bikeState
    fun bike(): BikesState = bikeState
    /**
     * The bikeState property's getter already takes the JVM name getBikeState, so this function is
     * renamed for Java to avoid a clash.
     */
    @JvmName("bikeStateValue")
    fun getBikeState(): BikesState = bikeState
    /**
     * Three function names for the same user sub-state.
     */
    fun userState(): UserState = userState
    fun accountState(): UserState = userState
    fun user(): UserState = userState
    /**
     * Renamed because the userState property's JVM getter is getUserState.
     */
    @JvmName("userStateValue")
    fun getUserState(): UserState = userState
    /**
     * Function forms of featuresState; all of them return the same LoadState.
     */
    fun featuresState(): LoadState = featuresState
    fun bikeFeaturesState(): LoadState = featuresState
    fun features(): LoadState = featuresState
    /**
     * No property named bikeFeaturesState exists, so this rename only sets the name Java sees:
     * bikeFeaturesStateValue.
     */
    @JvmName("bikeFeaturesStateValue")
    fun getBikeFeaturesState(): LoadState = featuresState
    /**
     * Renamed because the featureState alias property's JVM getter is getFeatureState.
     */
    @JvmName("featureStateValue")
    fun getFeatureState(): LoadState = featuresState
    /**
     * The bike type lives in bikeTypeState; these two names reach it.
     */
    fun singleBikeState(): SingleBikeState = bikeTypeState
    fun bikeType(): SingleBikeState = bikeTypeState
    /**
     * This shares the property's name, but as a function its JVM name is bikeStateModel, not
     * getBikeStateModel, so no rename is needed.
     */
    fun bikeStateModel(): FlagState = bikeStateModel
    fun batteryState(): BatteryState = batteryState
    fun dealersState(): DealersState = dealersState
    /**
     * Both names return the FilterState, not the list; callers read the list through its own
     * subscriptions().
     */
    fun subscriptionsState(): FilterState = subscriptionsState
    fun subscriptions(): FilterState = subscriptionsState
    /**
     * Returns the whole NewBikeSubscriptionState, unfiltered; activeNewSubscriptions gives the
     * filtered list.
     */
    fun newSubscriptions(): NewBikeSubscriptionState = newSubscriptionsState
    /**
     * Java sees this as rideStateValue; it returns ridesState.
     */
    @JvmName("rideStateValue")
    fun getRideState(): RidesListState = ridesState

    /** The new-model subscriptions that have started and are not cancelled; null until loaded. */
    fun activeNewSubscriptions(): StateValue<List<CTNewSubscriptionModel>?> =
        StateValue(newSubscriptionsState.takeIf { it.isLoaded }?.subscriptions?.filter { it.startDate != null && it.cancelDate == null })
}

/** The root reducer: every sub-state reducer sees every action. */
fun appReducer(action: Action, state: AppState?): AppState = AppState(
    userState = UserReducer.reduce(action, state?.userState),
    errorState = ErrorReducer.reduce(action, state?.errorState),
    loginState = LoadingReducer.reduce(action, state?.loginState),
    passwordResetState = SimpleStateReducer.reduce(action, state?.passwordResetState),
    bikeState = BikesReducer.reduce(action, state?.bikeState),
    bikeTypeState = SingleBikeReducer.reduce(action, state?.bikeTypeState),
    featuresState = LoadStateReducer.reduce(action, state?.featuresState),
    bikeStateModel = FlagStateReducer.reduce(action, state?.bikeStateModel),
    batteryState = BatteryStatisticsReducer.reduce(action, state?.batteryState),
    bikeState2 = ClearableListReducer.reduce(action, state?.bikeState2),
    activities = ActivityListReducer.reduce(action, state?.activities),
    dealersState = DealersReducer.reduce(action, state?.dealersState),
    dealerState = DealerReducer.reduce(action, state?.dealerState),
    subscriptionsState = FilterStateReducer.reduce(action, state?.subscriptionsState),
    newSubscriptionsState = FlagReducer.reduce(action, state?.newSubscriptionsState),
    geofenceListState = GeofenceReducer.reduce(action, state?.geofenceListState),
    geofenceStatsState = ListStatusReducer.reduce(action, state?.geofenceStatsState),
    friendListState = InviteReducer.reduce(action, state?.friendListState),
    itemListState = ItemListReducer.reduce(action, state?.itemListState),
    vehicleState = LocationsReducer.reduce(action, state?.vehicleState),
    notificationSettingsState = PreferenceReducer.reduce(action, state?.notificationSettingsState),
    ridesState = RideReducer.reduce(action, state?.ridesState),
    comparisonState = TripDetailReducer.reduce(action, state?.comparisonState),
    dashboardState = SingleValueReducer.reduce(action, state?.dashboardState),
    drivingReportState = app.state.reducers.DrivingReportReducer.reduce(action, state?.drivingReportState),
    startup = app.startup.state.StartupReducer.reduce(action, state?.startup)
)
