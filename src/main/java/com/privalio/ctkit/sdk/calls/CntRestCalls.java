/*
 * Declares backend calls as Retrofit methods returning RxJava types: Observable when the answer is
 * read into a model or an untyped map, Completable when only success or failure matters. The
 * methods are grouped by resource. Ids fill the path placeholders; filters, orders and ranges
 * become query parameters; bodies are serialized from the given model or map by the Retrofit
 * instance's converter. Nothing is sent until a caller subscribes, and each subscription makes its
 * own request.
 */
package com.privalio.ctkit.sdk.calls;

import com.privalio.ctkit.sdk.data.ActiveState;
import com.privalio.ctkit.sdk.data.ArticleNumberBikeType;
import com.privalio.ctkit.sdk.data.Bike;
import com.privalio.ctkit.sdk.data.BikeType;
import com.privalio.ctkit.sdk.data.CTActivityModel;
import com.privalio.ctkit.sdk.data.CTBatteryStatisticsModel;
import com.privalio.ctkit.sdk.data.CTBikeHealthModel;
import com.privalio.ctkit.sdk.data.CTBikeStateModel;
import com.privalio.ctkit.sdk.data.CTContentResponseModel;
import com.privalio.ctkit.sdk.data.CTCurrentBatteryStateModel;
import com.privalio.ctkit.sdk.data.CTDrivingBehaviourModel;
import com.privalio.ctkit.sdk.data.CTNewSubscriptionWrapperModel;
import com.privalio.ctkit.sdk.data.CTPhoneRide;
import com.privalio.ctkit.sdk.data.CTPhoneRideMeta;
import com.privalio.ctkit.sdk.data.CTSubscriptionModel;
import com.privalio.ctkit.sdk.data.CaseStatus;
import com.privalio.ctkit.sdk.data.ClaimBikeId;
import com.privalio.ctkit.sdk.data.Dealer;
import com.privalio.ctkit.sdk.data.Device;
import com.privalio.ctkit.sdk.data.Geofence;
import com.privalio.ctkit.sdk.data.GeofenceStats;
import com.privalio.ctkit.sdk.data.InviteModel;
import com.privalio.ctkit.sdk.data.InviteStatus;
import com.privalio.ctkit.sdk.data.Location;
import com.privalio.ctkit.sdk.data.NotificationSettings;
import com.privalio.ctkit.sdk.data.RecoveryPartner;
import com.privalio.ctkit.sdk.data.Ride;
import com.privalio.ctkit.sdk.data.Statistic;
import com.privalio.ctkit.sdk.data.SupportRequest;
import com.privalio.ctkit.sdk.data.TheftCase;
import com.privalio.ctkit.sdk.data.TheftCaseLink;
import com.privalio.ctkit.sdk.data.TheftCasePoliceId;
import com.privalio.ctkit.sdk.data.TokenData;
import com.privalio.ctkit.sdk.data.UnregisteredBike;
import com.privalio.ctkit.sdk.data.UploadedFile;
import com.privalio.ctkit.sdk.data.User;
import com.privalio.ctkit.sdk.data.pagination.Envelope;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Completable;
import io.reactivex.Observable;
import okhttp3.MultipartBody;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.Multipart;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The backend's REST API (Retrofit). Paths are relative to the base URL. Lists that page take
 * offset and limit and answer an Envelope; filters are "or;field;eq;value", orders
 * "field;asc|desc"; dates are "yyyy-MM-dd'T'HH:mm:ssZ". A removal sends active_state 2 and answers
 * the removed record. Java, so that Kotlin callers can read the JWT calls as properties.
 */
public interface CntRestCalls {

    // user and session
    @GET("api/user/me") Observable<User> fetchCurrentUser();
    /**
     * Sends the whole User object as the body, while the next call sends only the keys in its map
     * to the same endpoint.
     */
    @PATCH("api/user/me") Observable<User> patchUser(@Body User user);
    @PATCH("api/user/me") Observable<User> patchUserSpecificParamsOnly(@Body HashMap<String, String> params);
    @POST("api/users") Observable<User> createUser(@Body HashMap<String, String> params);
    @HTTP(method = "DELETE", path = "api/user/me", hasBody = true) Completable deleteUser(@Body ActiveState state);
    /**
     * The answer is read as an untyped map, so callers pick out the keys they need.
     */
    @POST("api/users/recover") Observable<Map<String, Object>> recoverUser(@Body HashMap<String, String> email);
    /**
     * Retrofit's RxJava adapter turns a non-2xx status into an error, so completion means a 2xx
     * answer.
     */
    @GET("api/session") Completable isUserStillLoggedIn();
    @GET("api/session/webshop-token") Observable<TokenData> getIdTokenForWebshop();
    /**
     * Both JWT calls answer untyped maps rather than a model.
     */
    @GET("api/jwt/content") Observable<Map<String, Object>> getJwtForContent();
    @GET("api/jwt/activity-center") Observable<Map<String, Object>> getJwtForActivityCenter();
    /**
     * Posts the phone's Device record for cloud messaging and answers the record as the server
     * returns it.
     */
    @POST("api/devices") Observable<Device> registerDeviceForCloudMessaging(@Body Device device);

    // bikes and bike types
    @GET("api/bikes") Observable<List<Bike>> fetchAllBikes();
    /**
     * Ids are ints substituted into {id}, and Retrofit URL-encodes path values.
     */
    @GET("api/bikes/{id}") Observable<Bike> fetchBikeWithId(@Path("id") int id);
    @POST("api/bikes") Observable<Bike> createBike(@Body Bike bike);
    @PATCH("api/bikes/{id}") Observable<Bike> patchBike(@Path("id") int id, @Body Bike bike);
    @HTTP(method = "DELETE", path = "api/bikes/{id}", hasBody = true) Observable<Bike> deleteBike(@Path("id") int id, @Body ActiveState state);
    @GET("api/bikes/{id}/health") Observable<List<CTBikeHealthModel>> fetchBikeHealth(@Path("id") int id);
    /**
     * This path is relative like every other here, so the status file is fetched from the same
     * base URL as the API.
     */
    @GET("api/v2/status.json") Observable<com.privalio.ctkit.sdk.data.SystemStatus> fetchSystemStatus();
    @POST("api/support-requests") Completable postSupportRequest(@Body SupportRequest request);
    /**
     * Looks bikes up by activation code as a query parameter and answers a list of matches, not a
     * single bike.
     */
    @GET("api/unregistered-bikes") Observable<List<UnregisteredBike>> searchBike(@Query("activation_code") String activationCode);
    @GET("api/bike-types/{id}") Observable<BikeType> fetchBikeType(@Path("id") int id);
    /**
     * The number goes into the path as given; Retrofit URL-encodes it, so a / in it is escaped
     * instead of adding a path segment.
     */
    @GET("api/bike-types/article-numbers/{number}") Observable<ArticleNumberBikeType> fetchBikeTypeArticleNumber(@Path("number") String base64ArticleNumber);

    // state and battery
    @GET("api/bikes/{id}/state") Observable<List<CTBikeStateModel>> fetchState(@Path("id") int bikeId);
    /**
     * The body maps state names to flags, so only the named states are sent; the answer is an
     * untyped map.
     */
    @PATCH("api/bikes/{id}/state") Observable<HashMap<String, Object>> setState(@Path("id") int bikeId, @Body HashMap<String, Boolean> state);
    /**
     * Answers statistics over the from–till range as a list; the dates travel as strings and are
     * not converted here.
     */
    @GET("api/bikes/{id}/battery/statistics") Observable<List<CTBatteryStatisticsModel>> fetchBatteryStats(@Path("id") int bikeId, @Query("from") String from, @Query("till") String till);
    @GET("api/bikes/{id}/battery") Observable<CTCurrentBatteryStateModel> fetchCurrentBatteryState(@Path("id") int bikeId);

    // sharing
    @GET("api/bikes/{id}/linked-users") Observable<Envelope<List<InviteModel>>> fetchLinkedUsers(@Path("id") int bikeId, @Query("filter") String filter);
    /**
     * Invites are addressed by a string id under the bike's path.
     */
    @GET("api/bikes/{id}/linked-users/{invite}") Observable<InviteModel> fetchSingleUser(@Path("id") int bikeId, @Path("invite") String inviteId);
    /**
     * Uses the same PATCH endpoint as the next call: this one sends an InviteStatus, the next a
     * map of boolean flags.
     */
    @PATCH("api/bikes/{id}/linked-users/{invite}") Observable<InviteModel> patchLinkedUserStatus(@Path("id") int bikeId, @Path("invite") String inviteId, @Body InviteStatus status);
    @PATCH("api/bikes/{id}/linked-users/{invite}") Observable<InviteModel> setEmergencyContactStatus(@Path("id") int bikeId, @Path("invite") String inviteId, @Body HashMap<String, Boolean> body);
    /**
     * A DELETE without a body, unlike the removals that send active_state.
     */
    @HTTP(method = "DELETE", path = "api/bikes/{id}/invite-code") Completable deleteInviteCode(@Path("id") int bikeId);
    /**
     * Answers a Bike rather than only a code.
     */
    @POST("api/bikes/{id}/invite-code") Observable<Bike> resetInviteCode(@Path("id") int bikeId);

    // rides, phone rides, locations, statistics
    @POST("api/bikes/{id}/rides") Observable<Ride> createRide(@Path("id") int bikeId, @Body Ride ride);
    /**
     * Each entry of order becomes its own order query parameter, so two orders send the key twice;
     * the answer is one Envelope page.
     */
    @GET("api/bikes/{id}/rides") Observable<Envelope<List<Ride>>> fetchAllRidesPaginated(@Path("id") int bikeId, @Query("offset") int offset, @Query("limit") int limit, @Query("order") String[] order);
    @GET("api/rides/{id}") Observable<Ride> fetchRideWithId(@Path("id") int rideId);
    /**
     * Rides are patched here by ride id alone, while patchPhoneRide reaches them through the
     * bike's path.
     */
    @PATCH("api/rides/{id}") Observable<Ride> patchRide(@Path("id") int rideId, @Body Ride ride);
    @HTTP(method = "DELETE", path = "api/rides/{id}", hasBody = true) Observable<Ride> deleteRide(@Path("id") int rideId, @Body ActiveState state);
    @PATCH("api/bikes/{id}/rides/{ride}") Observable<Ride> patchPhoneRide(@Path("id") int bikeId, @Path("ride") int rideId, @Body Ride ride);
    /**
     * The locations, meta and end of a phone ride all go under the bike's path, and only end
     * answers the resulting Ride.
     */
    @POST("api/bikes/{id}/phone-ride/locations") Completable registerLocation(@Path("id") int bikeId, @Body CTPhoneRide ride);
    @POST("api/bikes/{id}/phone-ride/meta") Completable postActiveTimeOrError(@Path("id") int bikeId, @Body CTPhoneRideMeta meta);
    @POST("api/bikes/{id}/phone-ride/end") Observable<Ride> endRide(@Path("id") int bikeId, @Body CTPhoneRideMeta meta);
    @GET("api/bikes/{id}/locations") Observable<List<Location>> fetchWithBikeId(@Path("id") int bikeId, @Query("from") String from, @Query("till") String till);
    /**
     * type selects the statistic, and timezone is sent with the range as a plain query value.
     */
    @GET("api/bikes/{id}/statistics") Observable<List<Statistic>> fetchStatisticsWithBikeId(@Path("id") int bikeId, @Query("type") String type, @Query("from") String from, @Query("till") String till, @Query("timezone") String timeZone);
    @GET("api/bikes/{id}/driving-behaviour") Observable<List<CTDrivingBehaviourModel>> fetchDrivingBehaviour(@Path("id") int bikeId, @Query("from") String from, @Query("till") String till, @Query("type") String type);
    /**
     * The same query as the previous call, without a bike id.
     */
    @GET("api/driving-behaviour") Observable<List<CTDrivingBehaviourModel>> fetchGlobalDrivingBehaviour(@Query("from") String from, @Query("till") String till, @Query("type") String type);

    // geofences
    @GET("api/bikes/{id}/geofences") Observable<List<Geofence>> fetchAllGeofences(@Path("id") int bikeId);
    @POST("api/bikes/{id}/geofences") Observable<Geofence> createGeofence(@Path("id") int bikeId, @Body Geofence geofence);
    @PATCH("api/geofences/{id}") Observable<Geofence> patchGeofence(@Path("id") int id, @Body Geofence geofence);
    /**
     * Geofences are edited and removed by their own id but listed and created under the bike.
     */
    @HTTP(method = "DELETE", path = "api/geofences/{id}", hasBody = true) Observable<Geofence> deleteGeofence(@Path("id") int id, @Body ActiveState state);
    @GET("api/geofences/{id}/stats") Observable<GeofenceStats> fetchGeofenceStatsWithId(@Path("id") int id, @Query("from") String from, @Query("till") String till);

    // dealers
    @GET("api/dealers") Observable<Envelope<List<Dealer>>> fetchDealers(@Query("offset") int offset, @Query("limit") int limit);
    @GET("api/dealers/{id}") Observable<Dealer> fetchDealer(@Path("id") int id);
    /**
     * Both ids go in the path and no body is sent; unlinking needs only the bike id.
     */
    @POST("api/bikes/{id}/dealer/{dealer}") Observable<Bike> linkDealer(@Path("id") int bikeId, @Path("dealer") int dealerId);
    @HTTP(method = "DELETE", path = "api/bikes/{id}/dealer") Observable<Bike> unlinkDealer(@Path("id") int bikeId);

    // activity centre
    @GET("api/activities") Observable<Envelope<List<CTActivityModel>>> fetchAllActivitiesPaginated(@Query("offset") int offset, @Query("limit") int limit);
    /**
     * Activity ids are strings, and dismissal is a DELETE without a body.
     */
    @HTTP(method = "DELETE", path = "api/activities/{id}") Completable dismissActivity(@Path("id") String id);

    // notifications
    @GET("api/bikes/{id}/notification-settings") Observable<NotificationSettings> fetchNotificationSettingsWithBikeId(@Path("id") int bikeId);
    @PATCH("api/bikes/{id}/notification-settings") Observable<NotificationSettings> patchNotifications(@Path("id") int bikeId, @Body NotificationSettings settings);

    // theft
    @GET("api/theft-cases") Observable<Envelope<List<TheftCase>>> fetchAllTheftCases(@Query("filter") String filter, @Query("order") String order);
    @POST("api/theft-cases") Observable<TheftCase> createTheftCase(@Body TheftCase theftCase);
    /**
     * The PATCH body holds only the police id, so no other field of the case can change through
     * this call.
     */
    @PATCH("api/theft-cases/{id}") Observable<TheftCase> patchTheftCase(@Path("id") int id, @Body TheftCasePoliceId policeId);
    /**
     * Cancelling is a POST to its own action path with a CaseStatus body.
     */
    @POST("api/theft-cases/{id}/cancel") Observable<TheftCase> cancelTheftCase(@Path("id") int id, @Body CaseStatus status);
    @POST("api/theft-cases/{id}/link") Observable<TheftCaseLink> createTheftCaseLink(@Path("id") int id);
    /**
     * insured is sent as the query value true or false.
     */
    @GET("api/recovery-partners") Observable<List<RecoveryPartner>> fetchPartner(@Query("insured") boolean insured);

    // subscriptions, files, content
    @POST("api/subscriptions/claim") Completable claim(@Body ClaimBikeId claim);
    /**
     * Both the user id and the bike id are path segments.
     */
    @GET("api/subscription/user/{user}/bike/{id}") Observable<List<CTSubscriptionModel>> getSubscriptions(@Path("user") int userId, @Path("id") int bikeId);
    /**
     * Looks subscriptions up by IMEI instead of by bike id.
     */
    @GET("api/subscription/imei/{imei}") Observable<List<CTNewSubscriptionWrapperModel>> getSubscriptionForBike(@Path("imei") String imei);
    @Multipart @POST("api/files") Observable<List<UploadedFile>> uploadContent(@Part MultipartBody.Part file);
    /**
     * Content ids are strings.
     */
    @GET("api/content/{id}") Observable<CTContentResponseModel> fetchContent(@Path("id") String id);
}
