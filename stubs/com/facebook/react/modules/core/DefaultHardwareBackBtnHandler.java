// Stand-in for React Native's DefaultHardwareBackBtnHandler (react-android; not on the build's class path).
package com.facebook.react.modules.core;

/** Called when the React side does not handle the Back key itself. */
public interface DefaultHardwareBackBtnHandler {
    void invokeDefaultOnBackPressed();
}
