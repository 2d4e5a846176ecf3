/*
 * Holds the app's fixed client settings behind one lazily created shared instance: region, page,
 * item and batch sizes, timeouts, ports and hosts. The two timeouts are worked out once in the
 * static initializer. Several getters choose between two values on DebugFlags.enabled, which is
 * read on every call, so a change to the flag shows on the next call. Two system properties, also
 * read on every call, override the API base URL and the stream host.
 */
package com.synelix.vume.utils;

import com.amazonaws.regions.Regions;
import com.synelix.vume.DebugFlags;

import java.util.concurrent.TimeUnit;

public class AppConfig {

    /**
     * Ten minutes in milliseconds (600,000), set in the static block below.
     */
    private static final long cacheTimeoutMillis;
    /**
     * One minute in milliseconds (60,000), set in the static block below.
     */
    private static final long shortTimeoutMillis;

    private static final Regions region = Regions.US_EAST_1;

    static {
        TimeUnit.HOURS.toMillis(1);
        cacheTimeoutMillis = TimeUnit.MINUTES.toMillis(10);

        shortTimeoutMillis = TimeUnit.MINUTES.toMillis(1);
    }

    /**
     * Package-private, so code in this package can still create instances beside the shared one.
     */
    AppConfig() {}

    /**
     * Initialization-on-demand holder: INSTANCE is built when getInstance first touches this
     * class, and class loading runs that only once, even across threads.
     */
    static final class InstanceHolder {

        static final AppConfig INSTANCE = new AppConfig();
    }

    public static AppConfig getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public String getPrimaryKey() {
        boolean isDebug = DebugFlags.enabled;
        return isDebug
                ? ""
                : "";
    }

    public String getClientId() {
        return "";
    }

    public String getClientSecret() {
        return "";
    }

    public String getIdentityPoolId() {
        return "";
    }

    /**
     * Called before a sign-in is retried for a migrated account. The settings here are fixed at
     * build time, so there is nothing cached to drop.
     */
    public void reset() {
    }

    public Regions getRegion() {
        return region;
    }

    /**
     * Base URL of the loopback stand-in servers (system property vume.apiBaseUrl); empty means the
     * real AWS endpoints.
     */
    public String getApiBaseUrl() {
        return System.getProperty("vume.apiBaseUrl", "");
    }

    public int getPageSize() {
        return 50;
    }

    public int getMaxItems() {
        return 500;
    }

    /**
     * Returns 4000 when DebugFlags.enabled is set at the moment of the call, otherwise 20.
     */
    public int getBatchSize() {
        boolean isDebug = DebugFlags.enabled;
        return isDebug
                ? 4000
                : 20;
    }

    public long getShortTimeoutMillis() {
        return shortTimeoutMillis;
    }

    public long getCacheTimeoutMillis() {
        return cacheTimeoutMillis;
    }

    public String getRtmpPort() {
        boolean isDebug = DebugFlags.enabled;
        return isDebug
                ? "1935"
                : "1935";
    }

    public boolean isDebugLogging() {
        return false;
    }

    public boolean isStagingMode() {
        return false;
    }

    /**
     * The RTMP ingest host; the system property vume.streamHost (the loopback stand-in) wins.
     */
    public String getStreamHost() {
        // A null or empty property falls through to the DebugFlags choice below.
        String standIn = System.getProperty("vume.streamHost");
        if (standIn != null && !standIn.isEmpty()) {
            return standIn;
        }
        boolean isDebug = DebugFlags.enabled;
        return isDebug
                ? "stream.media.example"
                : "dev.stream.media.example";
    }

    public String getCdnHost() {
        boolean isDebug = DebugFlags.enabled;
        return isDebug
                ? "cloudfront.media.example"
                : "demowatch.media.example";
    }


}
