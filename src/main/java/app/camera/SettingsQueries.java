/*
 * Static shortcuts reading the supported resolutions and the adaptive bitrate flag from the
 * SettingsStore singleton.
 */
package app.camera;

import android.util.Size;

import java.util.List;

public class SettingsQueries {
    public static List<Size> getSupportedResolutionList() {
        return SettingsStore.getInstance().getSupportedResolutions();
    }
    public static boolean isAdaptiveBitrateEnabled() {
        return SettingsStore.getInstance().isAdaptiveBitrate();
    }
}
