/*
 * Process-wide singleton that persists camera and encoder settings in a private SharedPreferences
 * file. init(Context) must run before any getter or setter, because prefs is null until then and
 * getOrientedVideoSize also needs the context. Writes use apply(), which updates the in-memory
 * values at once and writes to disk asynchronously. The chosen video size is stored as a width and
 * height. Supported resolutions, bitrates and profile levels are stored by height only.
 */
package app.camera;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.MediaCodecInfo;
import android.util.Size;

import app.video.codec.CameraCodecUtils;
import app.video.codec.SizeWidthComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SettingsStore {
    /**
     * Every key lives in this file; a different name reads a separate, empty preference file.
     */
    private static final String SHARED_PREFS_FILE = "SHARED_PREFS_FILE_V8";

    private static final String KEY_SUPPORTED_RESOLUTIONS_SET = "KEY_SUPPORTED_RESOLUTIONS_SET";
    private static final String KEY_VIDEO_WIDTH = "KEY_VIDEO_WIDTH";
    private static final String KEY_VIDEO_HEIGHT = "KEY_VIDEO_HEIGHT";
    private static final String KEY_FILTER_WORD = "KEY_FILTER_WORD";
    private static final String KEY_CAMERA_ID = "KEY_CAMERA_ID";
    private static final String KEY_FLASH = "KEY_FLASH";
    private static final String KEY_VIDEO_STABILIZATION_MODE = "KEY_VIDEO_STABILIZATION_MODE";
    /**
     * Prefix joined with a height, e.g. "KEY_BITRATE_FOR_720"; KEY_PROFILE_LEVEL_ is used the same
     * way.
     */
    private static final String KEY_BITRATE_FOR_ = "KEY_BITRATE_FOR_";
    private static final String KEY_PROFILE_LEVEL_ = "KEY_PROFILE_LEVEL_";
    private static final String KEY_ADAPTIVE_BITRATE = "KEY_ADAPTIVE_BITRATE";
    private static final String KEY_ADAPTIVE_IS_SUPPORTED = "KEY_ADAPTIVE_IS_SUPPORTED";

    private static final Object lock = new Object();
    private static volatile SettingsStore instance = null;
    private SharedPreferences prefs;
    private Context context;


    /**
     * Creates the single instance on first call; the class lock and the inner lock both guard that
     * creation.
     */
    public static synchronized SettingsStore getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null)
                    instance = new SettingsStore();
            }
        }
        return instance;
    }

    /**
     * Must be called before any other method; the context is kept for reading screen orientation.
     */
    public void init(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences(SHARED_PREFS_FILE, Context.MODE_PRIVATE);
    }

    public void setFilterWord(String filter) {
        prefs.edit().putString(KEY_FILTER_WORD, filter).apply();
    }

    public void setFlash(boolean value) {
        prefs.edit().putBoolean(KEY_FLASH, value).apply();
    }

    public List<Size> getSupportedResolutions() {
        List<Size> resolutions = new ArrayList<>();

        // Null when nothing was saved, which yields an empty list.
        Set<String> set = prefs.getStringSet(KEY_SUPPORTED_RESOLUTIONS_SET, null);

        if (set != null) {
            // only heights are stored; each size is rebuilt from its height
            for (String height : set) {
                // Width is not persisted, so two sizes sharing a height collapse to one entry on
                // save.
                // 16:9 for the height, e.g. 720 -> 1280x720; 480 and 224 are 854x480 and 400x224.
                int h = Integer.valueOf(height);
                resolutions.add(new Size(h == 480 ? 854 : h == 224 ? 400 : h * 16 / 9, h));
            }
        }

        String log = "";

        for(int i = 0; i < resolutions.size(); i++) {
            log += resolutions.get(i).getWidth() + "x" + resolutions.get(i).getHeight() + " ";
        }

        // Sorted with SizeWidthComparator before returning.
        Collections.sort(resolutions, new SizeWidthComparator());
        return resolutions;
    }

    public Size getVideoSize() {
        // Falls back to 1280x720 when no size has been stored.
        int videoWidth = prefs.getInt(KEY_VIDEO_WIDTH, 1280);
        int videoHeight = prefs.getInt(KEY_VIDEO_HEIGHT, 720);

        return new Size(videoWidth, videoHeight);
    }

    public Size getOrientedVideoSize() {

        final int orientation = context.getResources().getConfiguration().orientation;
        // Landscape returns the stored size as is. Any other orientation swaps the two dimensions,
        // so the defaults give 720 wide by 1280 high in portrait.
        final int height = orientation == Configuration.ORIENTATION_LANDSCAPE ? prefs.getInt(KEY_VIDEO_HEIGHT, 720) : prefs.getInt(KEY_VIDEO_WIDTH, 1280);
        final int width = orientation == Configuration.ORIENTATION_LANDSCAPE ? prefs.getInt(KEY_VIDEO_WIDTH, 1280) : prefs.getInt(KEY_VIDEO_HEIGHT, 720);

        return new Size(width, height);
    }

    public boolean isAdaptiveBitrate() {
        return prefs.getBoolean(KEY_ADAPTIVE_BITRATE, false);
    }

    public boolean isAdaptiveSupported() {
        return prefs.getBoolean(KEY_ADAPTIVE_IS_SUPPORTED, false);
    }

    public boolean isFlashOn() {
        return prefs.getBoolean(KEY_FLASH, false);
    }

    public boolean hasSupportedResolutions() {
        Set<String> set = prefs.getStringSet(KEY_SUPPORTED_RESOLUTIONS_SET, null);
        return set != null;
    }

    public boolean isVideoStabilization() {
        return prefs.getBoolean(KEY_VIDEO_STABILIZATION_MODE, false);
    }

    public void setCameraId(String id) {
        prefs.edit().putString(KEY_CAMERA_ID, id).apply();
    }

    public String getFilterWord() {
        // This key is returned when no filter has been chosen; FilterList matches it against its
        // key array.
        String filter = prefs.getString(KEY_FILTER_WORD, "com.videocore.filters.bgra");
        return filter;
    }

    public int getDefaultBitrate() {
        int videoWidth = prefs.getInt(KEY_VIDEO_WIDTH, 1280);
        int videoHeight = prefs.getInt(KEY_VIDEO_HEIGHT, 720);

        // Uses the stored size, or 1280x720 by default; a per-height override is read through
        // getBitrateFor instead.
        return CameraCodecUtils.getBitrateForResolution(videoWidth, videoHeight);
    }

    public void setAdaptiveBitrate(boolean value) {
        prefs.edit().putBoolean(KEY_ADAPTIVE_BITRATE, value).apply();
    }

    public String getCameraId() {
        // "-" when no camera id has been stored.
        return prefs.getString(KEY_CAMERA_ID, "-");
    }

    public void setSupportedResolutions(List<Size> supportedResolutions) {
        Set<String> set = new HashSet<>();

        for(int i = 0; i < supportedResolutions.size(); i++) {
           // Only the height is kept, so 1920x1080 and 1440x1080 both become "1080" and later read
           // back as one size.
           set.add(String.valueOf(supportedResolutions.get(i).getHeight()));
        }

        prefs.edit().putStringSet(KEY_SUPPORTED_RESOLUTIONS_SET, set).apply();
    }

    public void setVideoSizeIfUnset(Size size) {
        // A stored width of 0, or no stored width, counts as unset; an existing size is left
        // unchanged.
        int videoWidth = prefs.getInt(KEY_VIDEO_WIDTH, 0);

        if (videoWidth == 0)
            setVideoSize(size);
    }

    public void setVideoSize(Size size) {
        // Both dimensions go through one editor, so they are applied together.
        prefs.edit().putInt(KEY_VIDEO_HEIGHT, size.getHeight()).putInt(KEY_VIDEO_WIDTH, size.getWidth()).apply();
    }

    public void setProfileLevel(Size size, int profileLevel) {
        int videoQuality = profileLevel;
        prefs.edit().putInt(KEY_PROFILE_LEVEL_ + size.getHeight(), videoQuality).apply();
    }

    public int getProfileLevel(Size size) {
        // Keyed by height only; falls back to the AVC Main profile when nothing is stored for that
        // height.
        return prefs.getInt(KEY_PROFILE_LEVEL_ + size.getHeight(), MediaCodecInfo.CodecProfileLevel.AVCProfileMain);
    }

    public void setVideoStabilization(boolean value) {
        prefs.edit().putBoolean(KEY_VIDEO_STABILIZATION_MODE, value).apply();
    }

    public void setBitrateFor(Size size, int bitrate) {
        prefs.edit().putInt(KEY_BITRATE_FOR_ + size.getHeight(), bitrate).apply();
    }

    public int getBitrateFor(Size size) {
        // Keyed by height only, so sizes with the same height share a stored bitrate. The fallback
        // is computed from the given width and height.
        return prefs.getInt(KEY_BITRATE_FOR_ + size.getHeight(), CameraCodecUtils.getBitrateForResolution(size.getWidth(), size.getHeight()));
    }

    public void setAdaptiveSupported(boolean value) {
        prefs.edit().putBoolean(KEY_ADAPTIVE_IS_SUPPORTED, value).apply();
    }
}
