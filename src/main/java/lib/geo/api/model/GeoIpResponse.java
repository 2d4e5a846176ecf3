/*
 * Gson fills both fields from the JSON keys of the same names; a missing key leaves 0.0.
 */
package lib.geo.api.model;

import com.google.gson.annotations.SerializedName;

/** The coordinates of the geolocation service's JSON answer (Gson-mapped). */
public class GeoIpResponse {

    @SerializedName("latitude")
    private double latitude;

    @SerializedName("longitude")
    private double longitude;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
