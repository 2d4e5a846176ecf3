/*
 * A latitude and longitude pair, either of which may be null, that travels three ways: as a nested
 * DynamoDB document through the annotated getters, as JSON through the Gson names lat and lon, and
 * between Android components as a Parcelable. createMapForDynamoDb and createLocationFromDynamoDb
 * convert to and from a plain map with the same two keys. Equality and hash code compare both
 * coordinates, and two nulls count as equal.
 */
package com.synelix.vume.network.ddb.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBDocument;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

@DynamoDBDocument
public class Location implements Parcelable {

    @SerializedName("lat")
    private Double latitude;

    @SerializedName("lon")
    private Double longitude;

    public Location() {
    }

    public Location(Double latitude, Double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * Reads the two values in the same order that writeToParcel writes them; readValue gives back
     * null for a coordinate that was written as null.
     */
    public Location(Parcel source) {
        latitude = (Double) source.readValue(Double.class.getClassLoader());
        longitude = (Double) source.readValue(Double.class.getClassLoader());
    }

    /**
     * Copies both coordinates; a null argument throws NullPointerException.
     */
    public Location(Location location) {
        this.latitude = location.getLatitude();
        this.longitude = location.getLongitude();
    }

    /**
     * A missing key gives a null coordinate, and a null map throws NullPointerException. The map
     * from createMapForDynamoDb comes back as an equal Location.
     */
    public static Location createLocationFromDynamoDb(Map<String, Double> map) {
        return new Location(map.get("lat"), map.get("lon"));
    }

    public static final Parcelable.Creator<Location> CREATOR = new Parcelable.Creator<Location>() {

        @Override
        public Location createFromParcel(Parcel source) {
            return new Location(source);
        }

        @Override
        public Location[] newArray(int size) {
            return new Location[size];
        }

    };

    public Map<String, Double> createMapForDynamoDb() {
        Map<String, Double> map = new HashMap<String, Double>(2);
        map.put("lat", this.latitude);
        map.put("lon", this.longitude);
        return map;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Compares exact classes, so an instance of a subclass never equals a Location, even with
        // the same coordinates.
        if (o == null || Location.class != o.getClass()) return false;

        Location location = (Location) o;

        if (latitude != null ? !latitude.equals(location.latitude) : location.latitude != null)
            return false;
        return longitude != null ? longitude.equals(location.longitude) : location.longitude == null;

    }

    @DynamoDBAttribute(attributeName = "lat")
    public Double getLatitude() {
        return latitude;
    }

    @DynamoDBAttribute(attributeName = "lon")
    public Double getLongitude() {
        return longitude;
    }

    @Override
    public int hashCode() {
        int result = latitude != null ? latitude.hashCode() : 0;
        // Combines the same two fields that equals compares, so equal locations always share a
        // hash code.
        result = 31 * result + (longitude != null ? longitude.hashCode() : 0);
        return result;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written as values, so a location from the no-arg constructor keeps its null coordinates.
        dest.writeValue(latitude);
        dest.writeValue(longitude);
    }

}
