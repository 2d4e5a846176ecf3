/*
 * Feeds device locations into the shared LocationProvider while its lifecycle owner is resumed.
 * onCreate builds the fused location client, onResume pushes the last known location and starts
 * periodic updates, onPause stops them, and onDestroy drops the client. The calls therefore rely
 * on the lifecycle order create, resume, pause, destroy. Updates arrive through onLocationResult,
 * because the object registers itself as the callback.
 */
package com.synelix.vume.utils.location;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.synelix.vume.VuMeApplication;
import com.synelix.vume.utils.AppConfig;
import com.synelix.vume.utils.CommonUtils;
import com.synelix.vume.utils.LocationProvider;

/**
 * Объект, который запрашивает обновления локации по жизненному циклу владельца
 * и передаёт их в LocationProvider. Использует FusedLocationProvider.
 */

public class LocationObserver extends LocationCallback implements DefaultLifecycleObserver {
    private FusedLocationProviderClient locationClient;

    @Override
    public void onCreate(@NonNull LifecycleOwner owner) {
        locationClient = LocationServices.getFusedLocationProviderClient(VuMeApplication.Companion.getContext());
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        locationClient = null;
    }

    @Override
    public void onLocationResult(LocationResult locationResult) {
        super.onLocationResult(locationResult);
        // Only the latest fix in a batch is forwarded; earlier fixes in the same result are
        // dropped.
        if (locationResult != null) {
            LocationProvider.getInstance().setLocation(locationResult.getLastLocation());
        }
    }

    @Override
    public void onStart(@NonNull LifecycleOwner owner) {

    }

    @Override
    public void onStop(@NonNull LifecycleOwner owner) {

    }

    @Override
    public void onPause(@NonNull LifecycleOwner owner) {
        // Unregisters the same callback object that onResume registered, so no updates arrive
        // while paused.
        locationClient.removeLocationUpdates(this);
    }

    @Override
    public void onResume(@NonNull LifecycleOwner owner) {

        if (CommonUtils.hasLocationPermissions()) {
            // The listener is bound to the owner's activity, so it is removed when that activity
            // stops and a late result is not delivered.
            locationClient.getLastLocation().addOnSuccessListener(getOwnerActivity(owner), location -> LocationProvider.getInstance().setLocation(location));
        }

        if (CommonUtils.hasLocationPermissions()) {
            AppConfig config = AppConfig.getInstance();

            LocationRequest locationRequest = new LocationRequest();
            locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
            // The regular interval comes from the cache timeout, and the fastest accepted rate
            // comes from the short timeout.
            locationRequest.setInterval(config.getCacheTimeoutMillis());
            locationRequest.setFastestInterval(config.getShortTimeoutMillis());


            // A null looper delivers callbacks on the calling thread's looper, here the thread
            // running onResume.
            locationClient.requestLocationUpdates(locationRequest, this, null);
        }
    }

    // Only an Activity or a Fragment (via its Activity) can own this observer
    private static Activity getOwnerActivity(LifecycleOwner owner) {
        // A fragment's activity is null while the fragment is detached, and that null is passed
        // on.
        if (owner instanceof Activity) {
            return (Activity) owner;
        }
        if (!(owner instanceof Fragment)) {
            throw new IllegalArgumentException("Invalid LifecycleOwner. Activity or Fragment expected.");
        }
        return ((Fragment) owner).getActivity();
    }
}
