/*
 * Serves the app's location and country lookups from one lazily created instance. A location
 * passed to setLocation is returned by getLocation, with a 0,0 placeholder otherwise.
 * getLastLocation compares it with the last known fixes of enabled providers, fetchLocationByIp
 * asks a geo-IP web service, and getCountryCode reads the SIM or network country. Failures are
 * logged and turned into the placeholder or null instead of being thrown.
 */
package com.synelix.vume.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;

import com.synelix.vume.VuMeApplication;

import java.util.Locale;

import lib.geo.api.GeoIpService;
import lib.geo.api.model.GeoIpResponse;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import logging.core.Logger;

public class LocationProvider {

    /**
     * Null until setLocation is called; until then the getters fall back to a 0,0 placeholder.
     */
    private Location location;

    public static LocationProvider getInstance() {
        return LocationProvider.Holder.INSTANCE;
    }

    private static final class Holder {
        static final LocationProvider INSTANCE = new LocationProvider();
    }

    /**
     * On Android N and later, takes the first locale of the configuration's list; older versions
     * read the single deprecated locale field.
     */
    @TargetApi(Build.VERSION_CODES.N)
    Locale getLocale() {
        Configuration config = AppUtils.getConfiguration();

        Locale locale;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            locale = config.getLocales().get(0);
        } else {
            //noinspection deprecation
            locale = config.locale;
        }

        return locale;
    }

    @NonNull
    public Location getLocation() {
        // Returns the stored object itself; only the fallback is a new Location at 0,0 with the
        // provider name "provider".
        Location current = location;
        if (current == null) {
            current = new Location("provider");
            current.setLatitude(0);
            current.setLongitude(0);
        }
        return current;
    }

    /**
     * The most recent of the location the app obtained (LocationObserver, start-up refresh) and
     * the device's last known fixes; getLocation's placeholder when there is none.
     */
    @NonNull
    public Location getLastLocation() {
        Location best = location;
        try {
            LocationManager manager = (LocationManager) VuMeApplication.Companion.getContext().getSystemService(Context.LOCATION_SERVICE);
            // Only enabled providers are checked. A fix replaces best only when its getTime is
            // strictly greater, so on a tie the stored location wins.
            for (String provider : manager.getProviders(true)) {
                Location fix = manager.getLastKnownLocation(provider);
                if (fix != null && (best == null || fix.getTime() > best.getTime())) {
                    best = fix;
                }
            }
        } catch (Exception exception) {
            // For example, a SecurityException without location permission lands here, and the
            // best location found so far, or the placeholder, is returned.
            Logger.logError(exception);
        }
        return best != null ? best : getLocation();
    }

    /**
     * Retrofit's execute() is synchronous, so this blocks the calling thread for the whole request
     * and belongs off the main thread. A null body leaves the new Location at 0,0, the same result
     * as the error path.
     */
    public Location fetchLocationByIp() {
        GeoIpService locationService = new Retrofit.Builder()
                .baseUrl("https://ipapi.co/")
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(GeoIpService.class);

        Location location = new Location("provider");

        try {
            GeoIpResponse geoLocationInfo = locationService.getLocation().execute().body();

            if (geoLocationInfo != null) {
                location.setLatitude(geoLocationInfo.getLatitude());
                location.setLongitude(geoLocationInfo.getLongitude());
            }
        } catch (Exception exception) {
            Logger.logError(exception);

            location = new Location("provider");
            location.setLatitude(0);
            location.setLongitude(0);
        }

        return location;
    }

    /**
     * Prefers a two-letter SIM country, upper-cased. Failing that, on non-CDMA phones it uses the
     * network country, lower-cased, so the letter case depends on which source answered. Returns
     * null when neither gives two letters or when any call throws.
     */
    public String getCountryCode() {
        String result = null;

        try {
            TelephonyManager manager = (TelephonyManager) VuMeApplication.Companion.getInstance().getSystemService(Context.TELEPHONY_SERVICE);

            String simCountry = manager.getSimCountryIso();
            if (simCountry != null && simCountry.length() == 2) {
                result = simCountry.toUpperCase(Locale.US);
            } else if (manager.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                String networkCountry = manager.getNetworkCountryIso();
                if (networkCountry != null && networkCountry.length() == 2)
                    result = networkCountry.toLowerCase(Locale.US);
            }
        } catch (Exception exception) {
            Logger.logError(exception);

            return null;
        }

        return result;
    }

    public void setLocation(Location location) {
        this.location = location;
    }
}
