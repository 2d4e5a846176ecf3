/*
 * Static helpers that set up an AppCompat support action bar, its home-as-up icon, logo and title,
 * and wire toolbar menu items. Overloads that take a plain Activity first pass it through
 * isAppCompat, which logs and skips the work for other activity types. The AppCompatActivity
 * overloads go straight to configureActionBar. The search item never expands in place: a tap
 * collapses it again and starts the search activity.
 */
package com.synelix.vume.utils.actionbar;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.synelix.vume.R;
import com.synelix.vume.activity.SearchMediaActivity_;
import com.synelix.vume.utils.AppUtils;
import com.synelix.vume.utils.KeyboardUtils;

import java.lang.ref.WeakReference;

public class ToolbarUtils {
    /**
     * Called after the search activity has been started from the toolbar search item.
     */
    public interface SearchCallback {
        void onSearchClick();
    }

    /**
     * Does nothing unless the item is action_search; its action view must then be a SearchView or
     * the cast fails.
     */
    public static void setupSearchItem(@NonNull final MenuItem item,
                                       @Nullable final SearchCallback callback){
        if(item.getItemId() != R.id.action_search){
            return;
        }

        SearchView searchView = (SearchView) item.getActionView();
        // It starts as an icon, and the listener below collapses it again on every tap, so the
        // field in the toolbar never stays open.
        searchView.setIconified(true);

        // The callback is held weakly so the click listener, which lives as long as the
        // SearchView, does not keep it alive; once it has been collected, only the activity start
        // runs.
        final WeakReference<SearchCallback> wrCallback = new WeakReference<>
                (callback);

        searchView.setOnSearchClickListener( v -> {
            searchView.setIconified(true);

            SearchMediaActivity_.intentBuilder(v.getContext()).start();

            if(wrCallback.get() != null){
                wrCallback.get().onSearchClick();
            }
        });

        setSearchIcon(searchView);
    }

    /**
     * Finishes the activity, hiding the soft keyboard first, unless it is an AppCompatActivity for
     * which AppUtils.isMainFragmentVisible returns true. It returns true in every case, so a
     * caller can report the home press as consumed.
     */
    public static boolean handleHomeUp(@NonNull final Activity activity){

        if(!(activity instanceof AppCompatActivity && AppUtils.isMainFragmentVisible(
                (AppCompatActivity) activity))){
            KeyboardUtils.hideSoftInput(activity);
            activity.finish();
        }

        return true;
    }

    /**
     * Shared body of the setupActionBar overloads. A non-null toolbar is installed as the support
     * action bar first; otherwise the bar the activity already has is configured. With no action
     * bar it returns without changes. A null title leaves the current title in place, and every
     * overload except the four-argument one passes null.
     */
    private static void configureActionBar(@NonNull final AppCompatActivity activity,
                                           final Toolbar toolbar,
                                           boolean displayShowTitle,
                                           String title) {

        if (toolbar != null) {
            activity.setSupportActionBar(toolbar);
        }

        final ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar == null) {
            return;
        }

        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_back);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(displayShowTitle);
        if (title != null) {
            actionBar.setTitle(title);

        }
    }

    public static void setupActionBar(@NonNull final Activity activity,
                                      boolean displayShowTitle) {

        if (isAppCompat(activity)) {
            configureActionBar((AppCompatActivity) activity, null, displayShowTitle,
                    null);
        }
    }

    /**
     * Returns true for an AppCompatActivity. Otherwise it logs the class's simple name at error
     * level through Timber and returns false, so the calling overload silently does nothing.
     */
    private static boolean isAppCompat(@NonNull final Activity activity) {

        if (activity instanceof AppCompatActivity) {
            return true;
        }

        timber.log.Timber.e("SupportActionBarUtils %s must be instanceof AppCompatActivity ", activity.getClass().getSimpleName());

        return false;
    }

    /**
     * Chosen instead of the Activity overload when the argument's static type is
     * AppCompatActivity, so no check or log happens.
     */
    public static void setupActionBar(@NonNull final AppCompatActivity activity,
                                      boolean displayShowTitle) {

        configureActionBar(activity, null, displayShowTitle, null);
    }

    public static void setupActionBar(@NonNull final Activity activity,
                                      @NonNull Toolbar toolbar) {

        if (isAppCompat(activity)) {
            configureActionBar((AppCompatActivity) activity, toolbar, false,
                    null);
        }
    }

    public static void setupActionBar(@NonNull final Activity activity,
                                      @NonNull Toolbar toolbar,
                                      boolean displayShowTitle) {

        if (isAppCompat(activity)) {
            configureActionBar((AppCompatActivity) activity, toolbar, displayShowTitle, null);
        }
    }

    public static void setSearchIcon(SearchView searchView) {

        // Looks up the collapsed search button by R.id.search_button; if the SearchView has no
        // such view, the icon is left unchanged.
        ImageView searchIcon = searchView.findViewById(R.id.search_button);

        if (searchIcon != null) {
            searchIcon.setImageResource(R.drawable.ic_search);
        }
    }

    public static void setupActionBar(@NonNull final AppCompatActivity activity,
                                      @NonNull Toolbar toolbar,
                                      boolean displayShowTitle) {

        configureActionBar(activity, toolbar, displayShowTitle, null);
    }

    public static void setupActionBar(@NonNull final AppCompatActivity activity,
                                      @NonNull Toolbar toolbar,
                                      boolean displayShowTitle,
                                      @NonNull String title) {

        configureActionBar(activity, toolbar, displayShowTitle, title);
    }

    public static void setHomeIndicator(@NonNull Activity activity,
                                        @DrawableRes int resources) {

        if (isAppCompat(activity)) {
            // The cast makes this call resolve to the AppCompatActivity overload rather than back
            // to this method.
            setHomeIndicator((AppCompatActivity) activity, resources);
        }
    }

    /**
     * Shows or hides the logo in the action bar.
     */
    public static void setLogoVisible(@NonNull Activity activity, boolean visible) {
        if (isAppCompat(activity)) {
            final ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayUseLogoEnabled(visible);
            }
        }
    }

    /**
     * Unlike the Drawable overload, this one also turns on the home-as-up display; with no action
     * bar it does nothing.
     */
    public static void setHomeIndicator(@NonNull AppCompatActivity activity,
                                        @DrawableRes int resources) {
        final ActionBar actionBar = activity.getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(resources);
        }
    }

    public static void setHomeIndicator(@NonNull Activity activity,
                                        @NonNull Drawable drawable) {

        if (isAppCompat(activity)) {
            final ActionBar actionBar =
                    ((AppCompatActivity) activity).getSupportActionBar();

            if (actionBar != null) {
                actionBar.setHomeAsUpIndicator(drawable);
            }
        }
    }

    /**
     * Gives each item an action view: a TextView showing the item's title. All these views share
     * one click listener, and each carries its item id as its tag, so the listener can tell them
     * apart through getTag(). With no items, nothing happens.
     */
    public static void setCustomMenuItems(Context context,
                                          View.OnClickListener listener,
                                          MenuItem... menuItems) {

        LayoutInflater layoutInflater = LayoutInflater.from(context);

        for (MenuItem menuItem : menuItems) {

            // Inflated with no parent, so no parent layout params apply; the layout's root must be
            // a TextView for the cast to succeed.
            TextView customMenuItem = (TextView) layoutInflater.inflate
                    (R.layout.view_custom_menu_item, null);

            customMenuItem.setText(menuItem.getTitle());
            customMenuItem.setOnClickListener(listener);
            customMenuItem.setTag(menuItem.getItemId());

            menuItem.setActionView(customMenuItem);
        }

    }
}
