package lib.geo.api;

import lib.geo.api.model.GeoIpResponse;

import retrofit2.Call;
import retrofit2.http.GET;

/**
 * Retrofit interface of the IP geolocation service (base URL given by the caller).
 */
public interface GeoIpService {

    /** The approximate location of the caller's IP address. */
    @GET("json/")
    Call<GeoIpResponse> getLocation();
}
