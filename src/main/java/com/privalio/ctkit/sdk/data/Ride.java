/*
 * Holds one ride as Gson reads it from backend JSON, through the @Expose and @SerializedName
 * fields, and gives each field a getter. userId, creationDate, distanceTraveled, averageSpeed,
 * activeTime and errorMask have no setter here, so only deserialization fills them; the other
 * fields can also be changed by callers.
 */
package com.privalio.ctkit.sdk.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.util.Date;

/**
 * A ride of a bike. Java, because callers use both the property form (ride.startDate) and the
 * getter form (ride.getStartDate()). Distance in meters, speed in km/h, active time in seconds.
 */
public class Ride {
    /**
     * Primitive, so a ride whose JSON has no id reads as 0.
     */
    @Expose @SerializedName("id") private int id;
    @Expose @SerializedName("bike_id") private int bikeId;
    /**
     * Boxed, unlike bikeId, so a missing user_id stays null instead of reading as 0.
     */
    @Expose @SerializedName("user_id") private Integer userId;
    @Expose @SerializedName("name") private String name;
    @Expose @SerializedName("ride_type") private String rideType;
    @Expose @SerializedName("start_date") private Date startDate;
    @Expose @SerializedName("end_date") private Date endDate;
    @Expose @SerializedName("creation_date") private Date creationDate;
    @Expose @SerializedName("distance_traveled") private double distanceTraveled;
    @Expose @SerializedName("average_speed") private double averageSpeed;
    /**
     * Boxed Integer, so callers must check for null before unboxing; an absent active_time is
     * null, not zero seconds.
     */
    @Expose @SerializedName("active_time") private Integer activeTime;
    @Expose @SerializedName("error_mask") private Integer errorMask;
    @Expose @SerializedName("rating") private Integer rating;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public int getBikeId() { return bikeId; }
    public void setBikeId(int bikeId) { this.bikeId = bikeId; }
    public Integer getUserId() { return userId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getRideType() { return rideType; }
    public void setRideType(String rideType) { this.rideType = rideType; }
    public Date getStartDate() { return startDate; }
    public void setStartDate(Date startDate) { this.startDate = startDate; }
    public Date getEndDate() { return endDate; }
    public void setEndDate(Date endDate) { this.endDate = endDate; }
    public Date getCreationDate() { return creationDate; }
    public double getDistanceTraveled() { return distanceTraveled; }
    public double getAverageSpeed() { return averageSpeed; }
    public Integer getActiveTime() { return activeTime; }
    public Integer getErrorMask() { return errorMask; }
    public Integer getRating() { return rating; }
    /**
     * Accepts null, which leaves the ride without a rating.
     */
    public void setRating(Integer rating) { this.rating = rating; }
}
