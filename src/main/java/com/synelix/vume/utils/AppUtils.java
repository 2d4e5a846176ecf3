/*
 * Static helpers used across the app. Most reach the application context from VuMeApplication for
 * resources, strings, colors, display metrics and package details. Others check whether activities
 * are alive, unwrap a Context to its activity, build Glide requests, tweak tabs and text, and show
 * or dismiss progress dialogs. There is also a DES and Base64 string round trip, a parser for a
 * JSON array of Base64 certificates, and a builder for a row of user avatars ending in a count of
 * those left out. encrypt and decrypt share SECURITY_KEY and the same cipher setup, so a value
 * only decrypts under the key that encrypted it.
 */
package com.synelix.vume.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ArrayRes;
import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.DimenRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.IntegerRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.PluralsRes;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabLayout;
import com.synelix.vume.R;
import com.synelix.vume.VuMeApplication;
import com.synelix.vume.activity.BaseActivity;
import com.synelix.vume.callbacks.OpaqueCallback;
import com.synelix.vume.ui.fragments.HomeFragment;
import com.synelix.vume.models.user.User;
import com.synelix.vume.utils.glide.VumeGlideRequests;
import com.synelix.vume.views.avatar.AvatarView;

import timber.log.Timber;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.text.ParseException;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class AppUtils {

    /**
     * Key material for both encrypt and decrypt; changing it leaves text encrypted earlier
     * unreadable by decrypt.
     */
    private static final String SECURITY_KEY = "";

    /**
     * Returns false and changes nothing when position has no tab, such as an out-of-range index;
     * returns true once the text is set.
     */
    public static boolean setTabText(@NonNull TabLayout tabLayout, int position, @NonNull String tabName) {
        TabLayout.Tab tab = tabLayout.getTabAt(position);
        if (tab == null) {
            return false;
        }

        tab.setText(tabName);

        return true;
    }

    /**
     * Builds a DES key from the UTF-8 bytes of SECURITY_KEY and encrypts the UTF-8 bytes of value
     * with the provider's default DES mode and padding. The result is Base64 with default flags,
     * which wraps lines and ends with a newline. On any listed crypto or encoding error it logs
     * and returns value unchanged, so the result alone does not show whether encryption happened.
     */
    public static String encrypt(final String value) {
        try {
            byte[] rawKey = SECURITY_KEY.getBytes("UTF8");

            final DESKeySpec keySpec = new DESKeySpec(rawKey);
            final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            final SecretKey secretKey = keyFactory.generateSecret(keySpec);

            // A null value throws NullPointerException here, which the catch below does not cover.
            final byte[] valueBytes = value.getBytes("UTF8");
            final Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            return Base64.encodeToString(cipher.doFinal(valueBytes), 0);
        } catch (InvalidKeyException | UnsupportedEncodingException | InvalidKeySpecException
               | NoSuchAlgorithmException | BadPaddingException | NoSuchPaddingException
               | IllegalBlockSizeException e) {
            Timber.e(e);
        }
        return value;
    }

    public static float getDimension(@DimenRes int id) {
        return getResources().getDimension(id);
    }

    public static int getDimensionPixelSize(@DimenRes int id) {
        return getResources().getDimensionPixelSize(id);
    }

    public static Drawable getDrawable(@DrawableRes int id) {
        return ContextCompat.getDrawable(VuMeApplication.Companion.getAppContext(), id);
    }

    public static int getInteger(@IntegerRes int id) {
        return getResources().getInteger(id);
    }

    public static String getString(@StringRes int id) {
        return VuMeApplication.Companion.getAppContext().getString(id);
    }

    public static String[] getStringArray(@ArrayRes int id) {
        return getResources().getStringArray(id);
    }

    /**
     * Most resource getters here go through this, so their results come from application-context
     * resources rather than from any one activity.
     */
    public static Resources getResources() {
        return VuMeApplication.Companion.getAppContext().getResources();
    }

    public static int getScreenWidth() {
        return AppUtils.getDisplayMetrics().widthPixels;
    }

    @NonNull
    public static VumeGlideRequests getGlideRequests(@NonNull Context context) {
        // The cast throws ClassCastException unless Glide.with returns a VumeGlideRequests.
        return (VumeGlideRequests) Glide.with(context);
    }

    public static float getScreenDensity() {
        return getDisplayMetrics().density;
    }

    public static DisplayMetrics getDisplayMetrics() {
        return getResources().getDisplayMetrics();
    }

    public static int getScreenHeight() {
        return getDisplayMetrics().heightPixels;
    }

    public static PackageManager getPackageManager() {
        return VuMeApplication.Companion.getAppContext().getPackageManager();
    }

    public static String getPackageName() {
        return VuMeApplication.Companion.getAppContext().getPackageName();
    }

    public static boolean isMainFragmentVisible(AppCompatActivity activity) {
        Fragment currentFragment = activity.getSupportFragmentManager().findFragmentById(R.id.main_content_frame);
        if (currentFragment instanceof OpaqueCallback && ((HomeFragment)currentFragment).isContentVisible())
            return true;

        return false;
    }

    public static ContentResolver getContentResolver() {
        return VuMeApplication.Companion.getAppContext().getContentResolver();
    }

    @Nullable
    public static FragmentActivity toFragmentActivity(Context context) {
        if (context instanceof Activity) {
            return (FragmentActivity) context;
        }
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (FragmentActivity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public static int getColor(@ColorRes int id) {
        return ContextCompat.getColor(VuMeApplication.Companion.getAppContext(), id);
    }

    /**
     * Only Activity contexts are checked; any other context, including a wrapper around an
     * activity, counts as not destroyed.
     */
    public static boolean isActivityDestroyed(@NonNull Context context) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return activity.isFinishing() || activity.isDestroyed();
        }
        return false;
    }

    /**
     * The product is truncated toward zero: at density 2.625, 10 dp gives 26.25, returned as 26.
     */
    public static int dpToPx(int dp) {
        float density  = getScreenDensity();
        return (int)(density * (float)dp);
    }

    @SuppressWarnings("all")
    public static List<com.nimbusds.jose.util.Base64> parseCertificates(net.minidev.json.JSONArray certificateArray)
            throws ParseException {

        final List<com.nimbusds.jose.util.Base64> certificateList = new LinkedList<>();

        for (int i=0; i<certificateArray.size(); i++) {
            Object cert = certificateArray.get(i);

            if (cert == null)
                throw new ParseException("The X.509 certificate at position " + i + " must not be null", 0);

            if (! (cert instanceof String))
                throw new ParseException("The X.509 certificate at position " + i + " must be encoded as a Base64 string", 0);

            com.nimbusds.jose.util.Base64 certificate = new com.nimbusds.jose.util.Base64((String)cert);

            certificateList.add(certificate);
        }

        return certificateList;
    }

    public static Configuration getConfiguration() {
        return getResources().getConfiguration();
    }

    /**
     * Only an android.app.AlertDialog works; any other DialogInterface makes the cast throw.
     * Returns null when the dialog's context does not unwrap to an activity.
     */
    public static Activity getDialogActivity(DialogInterface dialog) {
        Context dialogContext = ((AlertDialog) dialog).getContext();
        return AppUtils.toFragmentActivity(dialogContext);
    }

    /**
     * Reverses encrypt: Base64-decodes with default flags, decrypts under the same DES key setup
     * and reads the bytes back as UTF-8. A listed crypto or encoding error is logged and the input
     * is returned as is. Malformed Base64 makes Base64.decode throw IllegalArgumentException,
     * which is not caught.
     */
    public static String decrypt(final String value)
    {
        try
        {
            byte[] rawKey = SECURITY_KEY.getBytes("UTF8");

            final DESKeySpec keySpec = new DESKeySpec(rawKey);
            final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            final SecretKey secretKey = keyFactory.generateSecret(keySpec);

            byte[] encrypedPwdBytes = Base64.decode(value, 0);

            final Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, secretKey);

            byte[] decrypedValueBytes = (cipher.doFinal(encrypedPwdBytes));

            String decrypedValue = new String(decrypedValueBytes, "UTF8");

            return decrypedValue;
        } catch (InvalidKeyException | IllegalBlockSizeException | UnsupportedEncodingException
                | NoSuchAlgorithmException | InvalidKeySpecException | NoSuchPaddingException
                | BadPaddingException e) {
            Timber.e(e);
        }
        return value;
    }

    /**
     * Null counts as not alive. A BaseActivity answers through its own isAlive; any other activity
     * is alive when it is neither destroyed nor finishing.
     */
    public static boolean isActivityAlive(Activity activity) {
        if (activity == null) {
            return false;
        }
        if(activity instanceof  BaseActivity){
            return ((BaseActivity) activity).isAlive();
        }else{
            return !activity.isDestroyed() && !activity.isFinishing();
        }
    }

    public static String getStringFormatted(@StringRes int id,  Object... formatArgs) {
        return VuMeApplication.Companion.getAppContext().getString(id,formatArgs);
    }

    /**
     * quantity only picks the plural form and formatArgs fill the placeholders, so a string that
     * shows the count needs it passed in formatArgs as well.
     */
    public static String getPluralString(@PluralsRes int id, int quantity, Object... formatArgs){
        return getResources().getQuantityString(id, quantity, formatArgs);
    }

    @NonNull
    public static VumeGlideRequests getGlideRequests(@NonNull FragmentActivity activity) {
        return (VumeGlideRequests) Glide.with(activity);
    }

    public static File getCacheDir() {
        return VuMeApplication.Companion.getAppContext().getCacheDir();
    }

    /**
     * Sets clickable as well as enabled; a null view is ignored.
     */
    public static void setViewEnabled(View view, boolean enabled) {
        if (view != null) {
            view.setClickable(enabled);
            view.setEnabled(enabled);
        }
    }

    /**
     * Fits as many fixed-size avatars as the screen width minus both side margins allows, keeps
     * one slot back for a counter, and adds the counter only when users overflow. Example: width
     * 1080, margin 24 and avatar size 120 give (1080 - 48) / 120 = 8, minus 1 is 7. With 10 users,
     * avatars 0 to 6 are added and the counter shows 3.
     */
    public static LinearLayout buildAvatarLayout(@NonNull Context context, List<User> users) {

        int marginDefault = getDimensionPixelSize(R.dimen.group_dialog_avatars_layout_margin);
        int avatarLayoutWidthWithoutMargins = getScreenWidth() - marginDefault * 2;
        int avatarViewSizeDefault = getDimensionPixelSize(R.dimen.dialog_avatar_size);
        // Integer division, then one slot is kept back for the counter. When this comes out as 0,
        // no avatar is added and the counter shows every user.
        int maxItemsCount = avatarLayoutWidthWithoutMargins / avatarViewSizeDefault - 1;
        int unshownUsersCount;
        int realUsersCount = users.size();

        LinearLayout avatarLayout = new LinearLayout(context);
        avatarLayout.setBackgroundColor(getColor(R.color.group_dialog_avatars_background));

        for (int i = 0; i < realUsersCount; i++) {
            // Stops once maxItemsCount avatars are placed; passing index i keeps the children in
            // list order.
            if (maxItemsCount == i){
                break;
            }

            AvatarView avatarImageView = createAvatarView(context, avatarViewSizeDefault);
            avatarImageView.setUser(users.get(i));

            avatarLayout.addView(avatarImageView, i);
        }

        // Only runs when users were left out. The counter is sized like an avatar, so it lines up
        // with the row.
        if (maxItemsCount < realUsersCount) {
            TextView unshowUsersCountTextView = new TextView(context);
            LinearLayout.LayoutParams avatarParams =
                    new LinearLayout.LayoutParams(avatarViewSizeDefault, avatarViewSizeDefault);
            unshowUsersCountTextView.setLayoutParams(avatarParams);
            unshowUsersCountTextView.setBackgroundResource(R.drawable.bg_unshow_users_avatars_count);
            unshowUsersCountTextView.setGravity(Gravity.CENTER);
            unshowUsersCountTextView.setTextColor(getColor(R.color.white));
            unshownUsersCount = realUsersCount - maxItemsCount;
            unshowUsersCountTextView.setText(String.format(Locale.getDefault(), getString(R.string.users_unshown_string_formater), unshownUsersCount));
            avatarLayout.addView(unshowUsersCountTextView);
        }

        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Uses the same margin on all four sides; the left and right padding match the two margins
        // taken off the width above.
        avatarLayout.setPadding(marginDefault, marginDefault, marginDefault, marginDefault);
        avatarLayout.setLayoutParams(layoutParams);
        avatarLayout.requestDisallowInterceptTouchEvent(false);
        return avatarLayout;
    }

    @NonNull
    public static AvatarView createAvatarView(@NonNull Context context, int avatarViewWidthHeight) {
        AvatarView avatarImageView = new AvatarView(context, null);
        LinearLayout.LayoutParams avatarParams =
                new LinearLayout.LayoutParams(avatarViewWidthHeight, avatarViewWidthHeight);
        avatarParams.setMarginEnd(AppUtils.getDimensionPixelSize(R.dimen.radio_group_padding));
        avatarImageView.setLayoutParams(avatarParams);
        avatarImageView.setBorderWidth(getDimensionPixelSize(R.dimen.avatar_default_border_width));
        return avatarImageView;
    }

    /**
     * A null field counts as unchanged. When oldText is empty by KeyboardUtils.isEmpty, any
     * non-empty new text is a change. Otherwise both are compared after trimming, so "abc "
     * against "abc" is unchanged.
     */
    public static boolean isTextChanged(String oldText, EditText maskEditText) {
        if (maskEditText == null) {
            return false;
        }
        String newText = maskEditText.getText().toString();

        if (KeyboardUtils.isEmpty(oldText)) {
            return !KeyboardUtils.isEmpty(newText);
        }

        return !newText.trim().equals(oldText.trim());
    }

    public static void setTextColorWithTint(TextView textView, @ColorInt int color) {
        // getCompoundDrawables returns the left, top, right and bottom slots; empty slots are null
        // and skipped. SRC_IN paints each drawable in the color while keeping its own alpha shape.
        for (Drawable drawable : textView.getCompoundDrawables()) {
            if (drawable != null) {
                drawable.setColorFilter(
                        new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
            }
        }
        textView.setTextColor(color);
    }

    /**
     * Returns null without showing anything when the context is a finishing or destroyed activity.
     * Callers must handle that null; dismissProgressDialog already accepts it.
     */
    public static ProgressDialog showProgressDialog(Context context, String message, boolean cancelable) {
        if (!isActivityDestroyed(context)) {
            ProgressDialog progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(cancelable);
            progressDialog.setMessage(message);
            progressDialog.show();
            return progressDialog;
        } else {
            return null;
        }
    }

    /**
     * Null and already-hidden dialogs are ignored, so calling this twice is harmless.
     */
    public static void dismissProgressDialog(ProgressDialog progressDialog) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Only the value 1 counts as set; 2 or -1 do not.
     */
    public static boolean isFlagSet(byte flag) {
        return flag == 1;
    }
}
