// Stand-in for the Apptimize A/B-testing SDK (com.apptimize:apptimize-android, not served by any registry).
// Plain: it keeps the customer id the app sets and reports nothing anywhere.
package com.apptimize;

import android.content.Context;

public class Apptimize {
    private static volatile String appKey;
    private static volatile String customerUserId;

    private Apptimize() {
    }

    /** Starts the SDK for the app's key; here that only records the key, as nothing is fetched or sent. */
    public static void setup(Context context, String key) {
        appKey = key;
    }

    /** Null clears the id (sign-out). */
    public static void setCustomerUserId(String userId) {
        customerUserId = userId;
    }

    public static String getCustomerUserId() {
        return customerUserId;
    }
}
