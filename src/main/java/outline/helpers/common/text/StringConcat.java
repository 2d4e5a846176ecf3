/*
 * Static helpers that keep no state. concat appends two strings to a caller's builder, and of
 * wraps text in a new builder. inflate and sendBroadcast are thin wrappers over LayoutInflater and
 * the application's LocalBroadcastManager.
 */
package outline.helpers.common.text;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.synelix.vume.VuMeApplication;

/**
 * Small shared helpers: string building, layout inflation and app-wide local broadcasts.
 */
public final class StringConcat {

    private StringConcat() {
    }

    public static String concat(StringBuilder builder, String first, String second) {
        // The builder keeps what it already held and is changed in place: a builder holding "a"
        // with "b" and "c" returns "abc" and is left holding "abc".
        return builder.append(first).append(second).toString();
    }

    public static StringBuilder of(String text) {
        return new StringBuilder(text);
    }

    /** Inflates the layout with the parent's context. */
    public static View inflate(ViewGroup parent, int layoutResId, ViewGroup root, boolean attachToRoot) {
        // Only the parent's context is used. root decides the layout params and whether the view
        // is attached, and root may differ from parent.
        return LayoutInflater.from(parent.getContext()).inflate(layoutResId, root, attachToRoot);
    }

    /** Sends the intent on the application's LocalBroadcastManager, where the app's receivers listen. */
    public static void sendBroadcast(VuMeApplication.Companion application, Intent intent) {
        LocalBroadcastManager.getInstance(application.getAppContext()).sendBroadcast(intent);
    }
}
