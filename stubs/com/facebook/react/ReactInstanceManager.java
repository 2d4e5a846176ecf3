// Stand-in for React Native's ReactInstanceManager (react-android; not on the build's class path).
// Plain: no JavaScript engine runs here, so nothing on the JS side ever consumes Back or activity results.
package com.facebook.react;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

/**
 * In React Native this class is built through ReactInstanceManager.builder(), and its constructor
 * is not public. This stub has a public constructor that takes only a Context.
 */
public class ReactInstanceManager {
    private Activity hostActivity;
    private DefaultHardwareBackBtnHandler backBtnHandler;

    /** The application context is not needed: there is no bundle to load. */
    public ReactInstanceManager(Context context) {
    }

    public void onHostResume(Activity activity, DefaultHardwareBackBtnHandler handler) {
        hostActivity = activity;
        backBtnHandler = handler;
    }

    /** Nothing runs in the background to pause. */
    public void onHostPause(Activity activity) {
    }

    /** Drops the back handler when the activity that gave it goes away. */
    public void onHostDestroy(Activity activity) {
        if (activity == hostActivity) {
            hostActivity = null;
            backBtnHandler = null;
        }
    }

    /** No JS is loaded, so Back always goes to the host's default handling. */
    public void onBackPressed() {
        if (backBtnHandler != null) {
            backBtnHandler.invokeDefaultOnBackPressed();
        }
    }

    /** No native modules are registered to take the result. */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    /** There is no packager or dev support without a JS engine, so there are no dev options to show. */
    public void showDevOptionsDialog() {
    }
}
