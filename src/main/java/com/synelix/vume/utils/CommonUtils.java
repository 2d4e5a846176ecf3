/*
 * Static helpers for permission checks, ID generation, country lookup and DynamoDB table
 * selection. Permission checks test each permission against the application context and stop at
 * the first one not granted. The mapper configs override the table a model class maps to; media
 * type 0 selects the video tables and any other value the photo tables.
 */
package com.synelix.vume.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapperConfig;
import com.synelix.vume.VuMeApplication;

import java.util.UUID;

public class CommonUtils {

    /**
     * Both coarse and fine location must be granted; if either is missing the result is false.
     */
    public static boolean hasLocationPermissions() {
        for (String permission : new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}) {
            if (ContextCompat.checkSelfPermission(VuMeApplication.Companion.getInstance(), permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }

    public static boolean hasStoragePermissions() {
        for (String permission : new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}) {
            if (ContextCompat.checkSelfPermission(VuMeApplication.Companion.getInstance(), permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Covers the four permissions from getPermissions (camera, audio and storage read and write)
     * but not location.
     */
    public static boolean hasAllPermissions() {
        for (String permission : getPermissions()) {
            if (ContextCompat.checkSelfPermission(VuMeApplication.Companion.getInstance(), permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns a new array on each call, so a caller can change it without affecting later checks.
     */
    public static String[] getPermissions() {
        return new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
    }

    /**
     * Only 0 maps to the video table; 1, -1 or any other value gives the photo table.
     */
    public static String getContentTableName(int mediaType) {
        return mediaType == 0 ? "prod_videos" : "prod_photos";
    }

    public static String generateUuid() {
        UUID uuid = UUID.randomUUID();
        // The standard UUID text is 36 characters with four hyphens; removing them leaves 32
        // lowercase hex characters.
        return uuid.toString().toLowerCase().replaceAll("-", "");
    }

    @Nullable
    public static String getCountryCode() {
        TelephonyManager tm = (TelephonyManager) VuMeApplication.Companion.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            // country of the current network, falling back to the locale below
            String countryCodeValue = tm.getNetworkCountryIso();
            if (!TextUtils.isEmpty(countryCodeValue)) {
                // Network codes come back in lower case, so for example us becomes US.
                return countryCodeValue.toUpperCase();
            }

        }
        // Used when there is no telephony service or the network reports no country; the locale's
        // country can itself be an empty string.
        return AppUtils.getResources().getConfiguration().locale.getCountry();
    }

    public static DynamoDBMapperConfig getContentConfig(int mediaType) {
        // Each call returns a new config whose table-name override redirects the mapper from the
        // model's annotated table to the chosen one.
        return new DynamoDBMapperConfig(new DynamoDBMapperConfig.TableNameOverride(CommonUtils.getContentTableName(mediaType)));
    }

    public static DynamoDBMapperConfig getLikesConfig(int mediaType) {
        // Same rule as getContentTableName: 0 selects the video likes table and anything else the
        // photo likes table.
        return new DynamoDBMapperConfig(new DynamoDBMapperConfig.TableNameOverride(mediaType == 0 ? "prod_likes" : "prod_photo_likes"));
    }

    public static DynamoDBMapperConfig getFavoritesConfig() {
        return new DynamoDBMapperConfig(new DynamoDBMapperConfig.TableNameOverride("prod_favorites"));
    }

    public static DynamoDBMapperConfig getProfilesConfig() {
        return new DynamoDBMapperConfig(new DynamoDBMapperConfig.TableNameOverride("prod_profiles"));
    }


    public static DynamoDBMapperConfig getPhotoFavoritesConfig() {
        return new DynamoDBMapperConfig(new DynamoDBMapperConfig.TableNameOverride("prod_photo_favorites"));
    }

    public static DynamoDBMapperConfig getFollowersConfig() {
        return new DynamoDBMapperConfig(new DynamoDBMapperConfig.TableNameOverride("prod_followers"));
    }
}
