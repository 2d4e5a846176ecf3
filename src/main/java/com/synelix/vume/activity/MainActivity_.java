/*
 * Extends MainActivity to fill its fields from intent extras and saved state, and to bind its
 * views once the layout is set. It also passes three UI setters to the UI thread and supplies a
 * builder that packs the matching extras into an intent. onCreate reads extras and restored state
 * before the base onCreate runs. It then sets activity_main, and that call leads through injector
 * to onViewChanged. onViewChanged looks up the toolbar, its title and the bottom navigation bar,
 * then calls setupViews. A later setIntent reads the extras again.
 */
package com.synelix.vume.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.synelix.vume.R;
import com.synelix.vume.attachments.DialogContainerFragment;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

@SuppressLint("Registered")
public final class MainActivity_
    extends MainActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Each field is written only when its key is present, so a missing key keeps the field's
     * earlier value; called from both onCreate and setIntent.
     */
    private void readExtras() {
            Bundle extras_ = getIntent().getExtras();
            if (extras_!= null) {
                if (extras_.containsKey("dialogParameters")) {
                    // The cast throws ClassCastException if the stored Serializable is not a
                    // DialogParameters.
                    pendingScreen = ((DialogContainerFragment.DialogParameters) extras_.getSerializable("dialogParameters"));
                }
                if (extras_.containsKey("defaultTabId")) {
                    savedTabId = extras_.getInt("defaultTabId");
                }
                if (extras_.containsKey("exploreUrl")) {
                    // The value stored under "exploreUrl", which the builder's setExploreUrl
                    // writes, is assigned to userId.
                    userId = extras_.getString("exploreUrl");
                }
                if (extras_.containsKey("identityId")) {
                    identityId = extras_.getString("identityId");
                }
            }
        }

    @Override
    public void setBackIndicator(final boolean isUp) {
        // Passes the base call to AndroidAnnotations' UI thread executor with an empty id and zero
        // delay, so the base setter runs on the main thread whatever thread calls this.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                MainActivity_ .super.setBackIndicator(isUp);
            }
        }, 0L);
    }

    @Override
    public void setActionBarVisible(final boolean isVisible) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                MainActivity_ .super.setActionBarVisible(isVisible);
            }
        }, 0L);
    }

    /**
     * Collects the view-changed listeners registered during onCreate and calls them each time a
     * setContentView overload finishes.
     */
    private final OnViewChangedNotifier injector = new OnViewChangedNotifier();

    /**
     * Reads the intent extras and restores the selected tab and navigation bar state before the base class is created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes injector the static current notifier, so listeners registered while the base
        // onCreate runs attach here; the previous one is put back at the end.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(injector);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Extras are read before the base onCreate so it already sees pendingScreen, savedTabId,
        // userId and identityId.
        readExtras();
        // selectedTabId and navigationVisible come back only on re-creation, under the same keys
        // that onSaveInstanceState writes.
        if (savedInstanceState!= null) {
            selectedTabId = savedInstanceState.getInt("selectedTabId");
            navigationVisible = savedInstanceState.getBoolean("mIsNavigationBarVisible");
        }
        super.onCreate(savedInstanceState);
        // Putting the previous notifier back stops later registrations elsewhere from landing on
        // this activity's injector.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout triggers onViewChanged, so the view fields stay null until this line
        // has run.
        setContentView(R.layout.activity_main);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt("selectedTabId", selectedTabId);
        savedInstanceState.putBoolean("mIsNavigationBarVisible", navigationVisible);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying only after the layout is attached lets the lookups in onViewChanged find the
        // views.
        injector.notifyViewChanged(this);
    }

    @Override
    public void setIntent(Intent intentNew) {
        super.setIntent(intentNew);
        // A replacing intent refreshes only the fields whose keys it carries.
        readExtras();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: a view of another type fails with ClassCastException where the result is
        // assigned.
        return ((T) (findViewById(id)));
    }

    @Override
    public void setNavigationVisible(final boolean visible) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                MainActivity_ .super.setNavigationVisible(visible);
            }
        }, 0L);
    }

    public static MainActivity_ .MainActivityBuilder intentBuilder(Context context) {
        return new MainActivity_ .MainActivityBuilder(context);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        injector.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews finder) {
        // An id missing from the layout leaves its field null, and setupViews still runs.
        toolbar = ((Toolbar) finder.internalFindViewById(R.id.toolbar));
        mToolbarTitle = ((TextView) finder.internalFindViewById(R.id.toolbar_title));
        mNavigationBar = ((BottomNavigationView) finder.internalFindViewById(R.id.bottom_navigation_tabs));
        setupViews();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        injector.notifyViewChanged(this);
    }

    /**
     * Builds an intent for MainActivity_; each setter stores one extra under the key that
     * readExtras looks for, and returns the builder for chaining.
     */
    public static class MainActivityBuilder
        extends ActivityIntentBuilder<MainActivityBuilder>
    {

        private android.app.Fragment fragment;
        private androidx.fragment.app.Fragment supportFragment;

        public MainActivityBuilder(Context context) {
            super(context, MainActivity_.class);
        }

        public MainActivityBuilder setDialogParameters(DialogContainerFragment.DialogParameters dialogParameters) {
            return super.extra("dialogParameters", dialogParameters);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (supportFragment!= null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter((context));
        }

        /**
         * Read into savedTabId when the activity is created.
         */
        public MainActivityBuilder setDefaultTabId(int defaultTabId) {
            return super.extra("defaultTabId", defaultTabId);
        }

        public MainActivityBuilder setIdentityId(String identityId) {
            return super.extra("identityId", identityId);
        }

        public MainActivityBuilder setExploreUrl(String exploreUrl) {
            return super.extra("exploreUrl", exploreUrl);
        }

    }

}
