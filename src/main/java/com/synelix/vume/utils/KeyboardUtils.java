package com.synelix.vume.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.Nullable;

/**
 * Keyboard and text helpers, and the hops between screens.
 */
public final class KeyboardUtils {

    // Screens are named by class name, so this hub does not need every screen compiled with it.
    private static final String SIGN_IN_SCREEN = "com.synelix.vume.activity.SignInActivity_";
    private static final String HOME_SCREEN = "com.synelix.vume.activity.MainActivity_";

    private KeyboardUtils() {
    }

    public static boolean isEmpty(@Nullable CharSequence text) {
        return TextUtils.isEmpty(text);
    }

    public static void hideKeyboard(@Nullable View view) {
        if (view == null) {
            return;
        }
        InputMethodManager manager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Opens the sign-in screen.
     */
    public static void openLogin(Context context) {
        context.startActivity(screen(context, SIGN_IN_SCREEN));
    }

    /**
     * Opens the home screen. With clearTask it becomes the only screen of a new task; with
     * noAnimation the switch is not animated.
     */
    public static void openHome(Context context, boolean clearTask, boolean noAnimation) {
        Intent intent = screen(context, HOME_SCREEN);
        if (clearTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        if (noAnimation) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        }
        context.startActivity(intent);
    }

    private static Intent screen(Context context, String className) {
        return new Intent().setClassName(context, className);
    }
}
