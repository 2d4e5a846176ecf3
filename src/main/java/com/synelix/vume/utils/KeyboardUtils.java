/*
 * Gathers static helpers used across the app: showing and hiding the soft keyboard, checking and
 * formatting text, numbers and times, scaling images, building CDN and share links, and starting
 * screens. Every screen is started through screen, which names the target activity by class name
 * inside the app's package. The only shared state is the pending deep link: openUri stores it in
 * SharedPreferences, and the next openHome reads it, removes it and routes it once. The methods
 * that reach appContext rely on the application having set its context before they run.
 */
package com.synelix.vume.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.text.format.DateUtils;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.synelix.vume.R;
import com.synelix.vume.views.HighlightLinkMovementMethod;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.util.LinkProperties;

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
    /**
     * Every tab opener sends this screen a "defaultTabId" extra holding a bottom-bar menu item id.
     */
    private static final String TABS_SCREEN = "com.synelix.vume.activity.MainActivity_";
    private static final String STREAM_SCREEN = "com.synelix.vume.activity.StreamScreenActivity_";
    private static final String ACTIVITY_FEED_SCREEN = "com.synelix.vume.activity.ActivitiesActivity_";
    private static final String WEB_CONTENT_SCREEN = "com.synelix.vume.activity.WebContentActivity_";
    private static final String WATCH_SCREEN = "com.synelix.vume.activity.WatchActivity_";
    private static final String COMMUNITY_SCREEN = "com.synelix.vume.activity.CommunityActivity_";
    // DeepLinkActivity's generated subclass, which routes an app link given as its data.
    private static final String DEEP_LINK_SCREEN = "com.synelix.vume.activity.GhostActivity_";
    /**
     * Serves both as the SharedPreferences file name and as the key inside it.
     */
    private static final String PENDING_LINK = "pending_deep_link";

    private KeyboardUtils() {
    }

    public static boolean isEmpty(@Nullable CharSequence text) {
        return TextUtils.isEmpty(text);
    }

    /**
     * Any view in the window carries the token that hideSoftInputFromWindow needs. A null view or
     * a missing service does nothing.
     */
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
        // CLEAR_TASK only takes effect together with NEW_TASK, which is why both are added at
        // once.
        Intent intent = screen(context, HOME_SCREEN);
        if (clearTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        if (noAnimation) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        }
        // Home is started before the deep-link screen, so the routed link opens on top of home.
        context.startActivity(intent);
        // A link opened while signed out (openUri) is routed now, once.
        android.content.SharedPreferences prefs = context.getSharedPreferences(PENDING_LINK, Context.MODE_PRIVATE);
        String link = prefs.getString(PENDING_LINK, null);
        if (link != null) {
            // The link is removed before routing, so a later openHome cannot route it a second
            // time.
            prefs.edit().remove(PENDING_LINK).apply();
            context.startActivity(screen(context, DEEP_LINK_SCREEN).setData(android.net.Uri.parse(link)));
        }
    }

    /**
     * Keeps an app link opened while signed out; the next openHome (after sign-in) routes it.
     */
    public static void openUri(Context context, android.net.Uri uri) {
        // Only the latest link is kept: a second call replaces the first before it is routed.
        context.getSharedPreferences(PENDING_LINK, Context.MODE_PRIVATE).edit()
                .putString(PENDING_LINK, uri.toString()).apply();
    }

    /**
     * Opens the tab screen at the bottom-bar tab with the given item id; a tab screen already
     * open comes to the front and switches to that tab.
     */
    public static void openPointOfVu(Context context, int tabId) {
        // With REORDER_TO_FRONT, an existing tab screen is moved to the front and receives this
        // intent through onNewIntent instead of being created again.
        context.startActivity(screen(context, TABS_SCREEN).putExtra("defaultTabId", tabId)
                .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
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
        // Carries both the tab to select and the URL to load in Explore. The tab screen reads them
        // under these extra keys.
        context.startActivity(screen(context, TABS_SCREEN)
                .putExtra("defaultTabId", R.id.main_screen_radio_explore)
                .putExtra("exploreUrl", shareUrlData)
                .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
    }

    /**
     * The app link a Branch link stands for: its object's canonical URL, for example
     * https://share.app.example/video/ID; null when it names none.
     */
    @Nullable
    public static String buildUrl(BranchUniversalObject object, LinkProperties properties) {
        return object.getCanonicalUrl();
    }

    /**
     * Opens the camera screen; with newTask it starts in a new task.
     */
    public static void openCamera(Context context, boolean newTask) {
        // NEW_TASK is needed when the context is not an activity. Otherwise startActivity throws.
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
        // Goes to the same camera screen as openCamera; the two differ only in name.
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
            // The decor view belongs to the activity's window, so its token hides the keyboard
            // whatever view has focus.
            hideKeyboard(activity.getWindow().getDecorView());
        }
    }

    /**
     * Shows the keyboard for the activity's focused view, or hides it.
     */
    public static void setSoftInputVisible(@Nullable Activity activity, boolean visible) {
        if (activity == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        // showSoftInput needs a focused view, so a request to show with no focus hides the
        // keyboard instead.
        if (!visible || focus == null) {
            hideSoftInput(activity);
            return;
        }
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.showSoftInput(focus, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Starts the app again from its launcher screen in a new task.
     */
    public static void restartApp(Context context) {
        // getLaunchIntentForPackage returns null when the package declares no launcher activity.
        // Home is started in that case.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent == null) {
            intent = screen(context, HOME_SCREEN);
        }
        // NEW_TASK together with CLEAR_TASK ends every screen of the task before the launcher
        // screen starts.
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    /**
     * Opens a web page in the app's web screen.
     */
    public static void openUrl(Context context, String url) {
        Intent intent = screen(context, WEB_CONTENT_SCREEN).putExtra("extra:web_content_url", url);
        // An application or service context cannot start an activity without NEW_TASK, so the flag
        // is added only then.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * A bitrate for display, in the unit the bitrate dialog shows (string_kilobit_per_second).
     */
    public static String formatBitrate(int bitrate) {
        return bitrate + " kbps";
    }

    /**
     * How long ago a moment was, e.g. "5 minutes ago"; older moments show their date.
     */
    public static CharSequence formatTime(long millis) {
        // MINUTE_IN_MILLIS sets the smallest unit shown, so seconds are never spelled out.
        return DateUtils.getRelativeTimeSpanString(millis, getCurrentTimestamp(), DateUtils.MINUTE_IN_MILLIS);
    }

    /**
     * True when the editor action is done/go/send, or the hardware Enter key goes down.
     */
    public static boolean isSubmitKey(int actionId, @Nullable KeyEvent event) {
        // Requiring ACTION_DOWN makes one press of Enter count once, not a second time on key up.
        return actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_SEND
                || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN);
    }

    /**
     * True when the field holds more than blanks.
     */
    public static boolean hasText(@Nullable EditText field) {
        // Trimming first means a field that holds only spaces counts as empty.
        return field != null && !TextUtils.isEmpty(field.getText().toString().trim());
    }

    /**
     * Checks the e-mail format; an invalid field shows an error.
     */
    public static boolean isEmailValid(EditText field) {
        // Matches the trimmed text, so leading or trailing spaces do not make an address fail.
        boolean valid = Patterns.EMAIL_ADDRESS.matcher(field.getText().toString().trim()).matches();
        // Passing null clears an earlier error once the text becomes valid.
        field.setError(valid ? null : field.getContext().getString(R.string.error_invalid_email));
        return valid;
    }

    /**
     * Both fields must hold the same non-empty password; otherwise the confirmation shows an error.
     */
    public static boolean arePasswordsMatching(EditText password, EditText confirmation) {
        String text = password.getText().toString();
        // The password is compared untrimmed, so "abc " and "abc" do not match.
        boolean valid = !TextUtils.isEmpty(text) && text.equals(confirmation.getText().toString());
        confirmation.setError(valid ? null : confirmation.getContext().getString(R.string.error_passwords_not_matching));
        return valid;
    }

    public static long getCurrentTimestamp() {
        return System.currentTimeMillis();
    }

    /**
     * The current time in UTC, in the form of the records' timestamps (yyyy-MM-dd'T'HH:mm:ss.SSSSSS).
     */
    public static String currentDate() {
        // Locale.ENGLISH keeps the digits ASCII on any device language, and UTC keeps the text
        // independent of the device time zone. SimpleDateFormat keeps mutable state, so a new one
        // per call shares nothing between threads.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSSS", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(getCurrentTimestamp()));
    }

    /**
     * Opens the watch screen on a media item (a Media); referralId names where it was opened
     * from. With newTask it starts in a new task.
     */
    public static void openMedia(Context context, Parcelable media, @Nullable String referralId, boolean newTask) {
        Intent intent = screen(context, WATCH_SCREEN)
                .putExtra("com.synelix.vume.activity.WatchActivity.media", media)
                .putExtra("com.synelix.vume.activity.WatchActivity.referralId", referralId);
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * A count as shown on buttons: 999, 1.2K, 3.4M.
     */
    public static String formatCount(int count) {
        // Counts below 1000, negatives included, are shown as they are.
        if (count < 1000) {
            return String.valueOf(count);
        }
        boolean millions = count >= 1000000;
        // Locale.US fixes the decimal point as "." so the ".0" check below works on every device.
        // For example, 12345 gives 12.345, which formats as "12.3", and then "12.3K".
        String number = String.format(Locale.US, "%.1f", count / (millions ? 1000000f : 1000f));
        // Drops a trailing ".0": 2000000 gives "2.0" and then "2M", and 1000 gives "1K".
        return (number.endsWith(".0") ? number.substring(0, number.length() - 2) : number) + (millions ? "M" : "K");
    }

    /**
     * Shows text in the view, trimmed if asked, with web links made clickable if asked.
     */
    public static void bindText(@Nullable String text, TextView view, boolean trim, boolean linkify) {
        // A null text shows as empty rather than the word "null".
        view.setText(text == null ? "" : trim ? text.trim() : text);
        // Linkify.addLinks returns true only when it found a link, so the link movement method is
        // installed only on text that has links.
        if (linkify && Linkify.addLinks(view, Linkify.WEB_URLS)) {
            HighlightLinkMovementMethod.install(false, view).setOnLinkClickListener(new UrlClickListener());
        }
    }

    public static void showKeyboard(View view) {
        // Requesting focus first matters because the input method shows only for a focused view.
        view.requestFocus();
        InputMethodManager manager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Scales the bitmap so its longer side is at most maxSide, keeping the aspect ratio; a smaller
     * bitmap is returned as it is.
     */
    public static android.graphics.Bitmap scaleBitmap(android.graphics.Bitmap bitmap, int maxSide) {
        // Returns null when given null, and returns the same instance unchanged when it already
        // fits.
        if (bitmap == null || Math.max(bitmap.getWidth(), bitmap.getHeight()) <= maxSide) {
            return bitmap;
        }
        // The ratio comes from the longer side, e.g. 2000x1000 with maxSide 500 gives 0.25 and a
        // 500x250 result.
        float ratio = (float) maxSide / Math.max(bitmap.getWidth(), bitmap.getHeight());
        // Math.max(1, ...) keeps a very thin side at least one pixel wide, since
        // createScaledBitmap rejects a zero size.
        return android.graphics.Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * ratio)),
                Math.max(1, Math.round(bitmap.getHeight() * ratio)), true);
    }

    /**
     * Decodes the image file at a power-of-two sample size near maxSide, then scales it to fit.
     */
    public static android.graphics.Bitmap decodeScaledBitmap(String path, int maxSide) {
        android.graphics.BitmapFactory.Options options = new android.graphics.BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds, decodeFile only fills outWidth and outHeight and allocates no
        // pixels.
        android.graphics.BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the sample size while the halved size still reaches maxSide. For example,
        // 4000x3000 with maxSide 512 stops at 4 (4000/8 = 500 is below 512), so the image decodes
        // near 1000x750 and scaleBitmap then brings it to 512x384.
        while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= maxSide) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        // decodeFile returns null for a file it cannot read, and scaleBitmap passes that null
        // through.
        return scaleBitmap(android.graphics.BitmapFactory.decodeFile(path, options), maxSide);
    }

    /**
     * Writes a JPEG copy of the image, scaled to 256 pixels per size step, into the directory;
     * returns the new file, or the original when it can't be decoded or written.
     */
    public static java.io.File resizeImage(java.io.File image, java.io.File directory, int sizeStep) {
        // Each size step allows 256 pixels on the longer side, so step 2 allows up to 512.
        android.graphics.Bitmap bitmap = decodeScaledBitmap(image.getAbsolutePath(), 256 * sizeStep);
        if (bitmap == null) {
            return image;
        }
        // Named by step and source name, so writing the same image at the same step replaces the
        // earlier copy.
        java.io.File resized = new java.io.File(directory, "resized_" + sizeStep + "_" + image.getName());
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(resized)) {
            // Compresses at JPEG quality 90 whatever the source format.
            bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
            return resized;
        } catch (java.io.IOException e) {
            return image;
        }
    }

    /**
     * Joins the group dialog without history, then runs onJoined on the main thread; a failed join
     * only logs.
     */
    public static void joinDialog(com.quickblox.chat.model.QBChatDialog dialog, Runnable onJoined) {
        org.jivesoftware.smackx.muc.DiscussionHistory history = new org.jivesoftware.smackx.muc.DiscussionHistory();
        // Zero stanzas asks the chat server to send no earlier messages on joining.
        history.setMaxStanzas(0);
        dialog.join(history, new com.quickblox.core.QBEntityCallback<Void>() {
            @Override
            public void onSuccess(Void result, android.os.Bundle bundle) {
                onJoined.run();
            }

            @Override
            public void onError(com.quickblox.core.exception.QBResponseException e) {
                // On failure onJoined never runs, so callers waiting for it get no signal.
                logging.core.Logger.error(e);
            }
        });
    }

    private static Intent screen(Context context, String className) {
        // Binds to the class name inside the app's package. A name with no matching activity
        // throws ActivityNotFoundException only when the intent is started.
        return new Intent().setClassName(context, className);
    }

    /**
     * Lets the window resize above the soft keyboard, so an input at the bottom stays visible.
     */
    public static void adjustForKeyboard(android.view.Window window) {
        // ADJUST_RESIZE shrinks the window's content area above the keyboard instead of panning
        // it.
        window.setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * Opens a user's profile: the tab screen shows it over the pager (its own My Vu tab for the
     * signed-in user).
     */
    public static void openUserProfile(Context context, String identityId) {
        // Adds no reorder flag, so it starts a new tab screen rather than reusing one.
        context.startActivity(screen(context, TABS_SCREEN)
                .putExtra("defaultTabId", R.id.main_screen_radio_my_vu)
                .putExtra("identityId", identityId));
    }

    /**
     * Opens a chat dialog; the tab screen shows it from its "dialogParameters" extra.
     */
    public static void startDialogActivity(Context context, java.io.Serializable dialogParameters) {
        // The tab screen tells this request apart from tab switches by its action string.
        context.startActivity(screen(context, TABS_SCREEN).putExtra("dialogParameters", dialogParameters)
                .setAction("com.synelix.vume.ACTION_SHOW_DIALOG"));
    }

    public static void openDialog(Context context, java.io.Serializable dialogParameters) {
        startDialogActivity(context, dialogParameters);
    }

    /**
     * Opens the watch screen on a media item opened from the given user's activity.
     */
    public static void openWatchActivity(Context context, Parcelable media, @Nullable String referralId, boolean newTask) {
        openMedia(context, media, referralId, newTask);
    }

    /**
     * Opens an e-mail composer for feedback, with the screenshot attached when there is one.
     */
    public static void sendFeedback(Activity activity, @Nullable android.net.Uri screenshot) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("message/rfc822")
                .putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name) + " " + activity.getString(R.string.label_send_feedback));
        if (screenshot != null) {
            // The grant lets the chosen mail app read the screenshot's content URI.
            intent.putExtra(Intent.EXTRA_STREAM, screenshot).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        // The chooser title is the feedback label.
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.label_send_feedback)));
    }

    /**
     * A moment (epoch milliseconds) relative to now: "5 minutes ago", "yesterday", or a date.
     */
    public static String formatDate(long timeMillis) {
        return android.text.format.DateUtils.getRelativeTimeSpanString(timeMillis, getCurrentTimestamp(),
                android.text.format.DateUtils.MINUTE_IN_MILLIS).toString();
    }

    public static boolean isNullOrEmpty(@Nullable String text) {
        // Unlike isEmpty, this also counts text made only of spaces as empty.
        return text == null || text.trim().isEmpty();
    }

    public static boolean isMainThread() {
        return android.os.Looper.getMainLooper().isCurrentThread();
    }

    /**
     * Whole calendar days from the moment (epoch milliseconds) to today: 0 today, 1 yesterday.
     */
    public static int daysSince(long timeMillis) {
        long days = com.synelix.vume.chat.dialog.DialogTracker.startOfDay(getCurrentTimestamp())
                - com.synelix.vume.chat.dialog.DialogTracker.startOfDay(timeMillis);
        // Rounding rather than truncating turns a 23- or 25-hour gap between the two day starts
        // into one whole day.
        return (int) Math.round(days / (double) DateUtils.DAY_IN_MILLIS);
    }

    /**
     * A day header of a conversation: "Today", "Yesterday", else the date, e.g. "March 5, 2024".
     */
    public static CharSequence formatDateHeader(Date date) {
        // Moments in the future also give values below 2, so they get a relative label too.
        if (daysSince(date.getTime()) < 2) {
            // Day resolution is what makes the result read "Today" or "Yesterday" rather than a
            // count of hours.
            return DateUtils.getRelativeTimeSpanString(date.getTime(), getCurrentTimestamp(), DateUtils.DAY_IN_MILLIS);
        }
        return new SimpleDateFormat("MMMM d, yyyy", Locale.getDefault()).format(date);
    }

    /**
     * The time of day a message was sent, e.g. "3:05 PM"; QuickBlox dates are in seconds.
     */
    public static String formatMessageTime(long dateSent) {
        // Values below 100000000000 are taken as seconds. For example, 1700000000 becomes
        // 1700000000000 ms, while a value already in milliseconds is above the threshold and kept
        // as it is.
        return java.text.DateFormat.getTimeInstance(java.text.DateFormat.SHORT, Locale.getDefault())
                .format(new Date(dateSent < 100000000000L ? dateSent * 1000L : dateSent));
    }

    /**
     * Shows a chat message's text with web links made clickable, trimmed if asked; incoming
     * messages align to the start, the user's own to the end.
     */
    public static void setMessageText(@Nullable String text, TextView view, boolean incoming, boolean trim) {
        bindText(text, view, trim, true);
        // The gravity moves the text inside the view, not the view itself.
        view.setGravity((incoming ? android.view.Gravity.START : android.view.Gravity.END) | android.view.Gravity.CENTER_VERTICAL);
    }

    /**
     * Opens the screen that starts a new conversation: pick people, then write the first message.
     */
    public static void openNewMessage(Context context) {
        context.startActivity(screen(context, COMMUNITY_SCREEN));
    }

    /**
     * CDN address of a photo: its key in the upload bucket is <owner identity>/<id>/<id>.JPG.
     */
    public static String buildContentUrl(String ownerIdentityId, String photoId) {
        // The format is filled with the owner id, then the photo id twice, matching the key layout
        // above.
        return String.format(com.synelix.vume.network.NetworkConfig.PHOTO_URL_FORMAT, ownerIdentityId, photoId, photoId);
    }

    public static String buildThumbnailUrl(String ownerIdentityId, String photoId) {
        return String.format(com.synelix.vume.network.NetworkConfig.PHOTO_THUMBNAIL_URL_FORMAT, ownerIdentityId, photoId, photoId);
    }

    /** The public link of a video, e.g. https://share.media.example/video/ID. */
    public static String getVideoShareLink(String videoId) {
        return String.format(Locale.US, com.synelix.vume.network.NetworkConfig.VIDEO_SHARE_URL_BASE, videoId);
    }

    public static String getPhotoShareLink(String photoId) {
        return String.format(Locale.US, com.synelix.vume.network.NetworkConfig.PHOTO_SHARE_URL_BASE, photoId);
    }

    /** The HLS playlist of a recorded video on the CDN. */
    public static String getVideoStreamUrl(String videoId) {
        return String.format(Locale.US, com.synelix.vume.network.NetworkConfig.VIDEO_URL_VOD, videoId);
    }

    /** The HLS playlist of a live video on the CDN. */
    public static String getLiveStreamUrl(String videoId) {
        return String.format(Locale.US, com.synelix.vume.network.NetworkConfig.VIDEO_URL_LIVE, videoId);
    }

    /** Offers the media's public link (a photo's or a video's) to the apps that send text. */
    public static void shareVideo(Context context, com.synelix.vume.models.media.Media media) {
        // Media type 1 gets the photo link, and every other type gets the video link.
        String link = media.getMediaType() == 1 ? getPhotoShareLink(media.getId()) : getVideoShareLink(media.getId());
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, link);
        // A null chooser title lets the system use its default title.
        context.startActivity(Intent.createChooser(send, null));
    }

    private static Context appContext() {
        return com.synelix.vume.VuMeApplication.Companion.getAppContext();
    }

    /**
     * True when the device has a network connection that reaches the internet.
     */
    public static boolean isOnline() {
        android.net.ConnectivityManager manager = (android.net.ConnectivityManager) appContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service counts as offline.
        android.net.NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Shows a short message to the user; call it on the main thread.
     */
    public static void showMessage(String message) {
        // Uses the application context, so the toast does not depend on any screen staying alive.
        android.widget.Toast.makeText(appContext(), message, android.widget.Toast.LENGTH_SHORT).show();
    }

    /**
     * The error to show for a title longer than maxLength characters, or null when it fits.
     */
    @Nullable
    public static String validateLength(String text, int maxLength) {
        // Counts the trimmed text. For example, "  abc  " with maxLength 3 fits and gives null.
        return text.trim().length() > maxLength ? appContext().getString(R.string.media_title_length_error) : null;
    }
}
