package com.synelix.vume.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.annotation.Nullable;

import com.synelix.vume.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Keyboard and text helpers, and the hops between screens.
 */
public final class KeyboardUtils {

    // Screens are named by class name, so this hub does not need every screen compiled with it.
    private static final String SIGN_IN_SCREEN = "com.synelix.vume.activity.SignInActivity_";
    // The hub is home; the tab screen opens on top of it at the tab it is given.
    private static final String HOME_SCREEN = "com.synelix.vume.activity.MainActivity2";
    private static final String TABS_SCREEN = "com.synelix.vume.activity.MainActivity_";
    private static final String STREAM_SCREEN = "com.synelix.vume.activity.StreamScreenActivity_";
    private static final String ACTIVITY_FEED_SCREEN = "com.synelix.vume.activity.ActivitiesActivity_";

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

    /**
     * Opens the tab screen at the bottom-bar tab with the given item id.
     */
    public static void openPointOfVu(Context context, int tabId) {
        context.startActivity(screen(context, TABS_SCREEN).putExtra("defaultTabId", tabId));
    }

    /**
     * Opens the signed-in user's own profile tab.
     */
    public static void openMyVu(Context context) {
        openPointOfVu(context, R.id.main_screen_radio_my_vu);
    }

    /**
     * Opens the Explore tab at the given explore URL.
     */
    public static void openSurfing(Context context, String shareUrlData) {
        context.startActivity(screen(context, TABS_SCREEN)
                .putExtra("defaultTabId", R.id.main_screen_radio_explore)
                .putExtra("exploreUrl", shareUrlData));
    }

    /**
     * Opens the camera screen; with newTask it starts in a new task.
     */
    public static void openCamera(Context context, boolean newTask) {
        Intent intent = screen(context, STREAM_SCREEN);
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Opens the camera screen to go live; with newTask it starts in a new task.
     */
    public static void openStream(Context context, boolean newTask) {
        openCamera(context, newTask);
    }

    public static void openActivityFeed(Context context) {
        context.startActivity(screen(context, ACTIVITY_FEED_SCREEN));
    }

    /**
     * Hides the soft keyboard of the activity's focused window.
     */
    public static void hideSoftInput(@Nullable Activity activity) {
        if (activity != null) {
            hideKeyboard(activity.getWindow().getDecorView());
        }
    }

    /**
     * True when the editor action is done/go/send, or the hardware Enter key goes down.
     */
    public static boolean isSubmitKey(int actionId, @Nullable KeyEvent event) {
        return actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_SEND
                || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN);
    }

    /**
     * True when the field holds more than blanks.
     */
    public static boolean hasText(@Nullable EditText field) {
        return field != null && !TextUtils.isEmpty(field.getText().toString().trim());
    }

    /**
     * Checks the e-mail format; an invalid field shows an error.
     */
    public static boolean isEmailValid(EditText field) {
        boolean valid = Patterns.EMAIL_ADDRESS.matcher(field.getText().toString().trim()).matches();
        field.setError(valid ? null : field.getContext().getString(R.string.error_invalid_email));
        return valid;
    }

    /**
     * Both fields must hold the same non-empty password; otherwise the confirmation shows an error.
     */
    public static boolean arePasswordsMatching(EditText password, EditText confirmation) {
        String text = password.getText().toString();
        boolean valid = !TextUtils.isEmpty(text) && text.equals(confirmation.getText().toString());
        confirmation.setError(valid ? null : confirmation.getContext().getString(R.string.error_passwords_not_matching));
        return valid;
    }

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    /**
     * The current time in UTC, in the form of the records' timestamps (yyyy-MM-dd'T'HH:mm:ss.SSSSSS).
     */
    public static String currentDate() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSSS", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(currentTimeMillis()));
    }

    private static Intent screen(Context context, String className) {
        return new Intent().setClassName(context, className);
    }
}
