/*
 * Fills WatchActivity's fields from intent extras and saved state, binds views once the layout is
 * set, and runs loading and chat-manager setup off the main thread. onCreate reads the media,
 * referral id, media id and media type extras and the saved view count before the superclass is
 * created, so WatchActivity sees them in its own onCreate. Setting the content fires
 * onViewChanged, which finds the views, wires a tap handler on the media frame and then calls
 * playOrLoadMedia. WatchIntentBuilder writes the media, media type and referral id extras under
 * the keys readIntentExtras reads.
 */
package com.synelix.vume.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ViewSwitcher;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.synelix.vume.R;
import com.synelix.vume.chat2.ChatController;
import com.synelix.vume.models.media.Media;
import com.synelix.vume.views.LikeView;
import com.synelix.vume.views.WatchCounterView;
import com.synelix.vume.views.WatchDescriptionView;
import com.synelix.vume.views.WatchScreenMenu;
import com.synelix.vume.views.WatchScreenUploadStatusView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

@SuppressLint("Registered")
public final class WatchActivity_ extends WatchActivity implements HasViews, OnViewChangedListener {
    /**
     * onCreate makes this notifier current so the activity registers on it; each setContentView
     * override fires it.
     */
    private final OnViewChangedNotifier injector = new OnViewChangedNotifier();

    public static WatchIntentBuilder newIntentBuilder(Context context) {
        return new WatchIntentBuilder(context);
    }

    /**
     * Each field is set only when its key is present, so missing extras leave the current value.
     * The referralId key fills source and the mediaId key fills fallbackId.
     */
    private void readIntentExtras() {
        Bundle bundle_ = getIntent().getExtras();
        if (bundle_!= null) {
            if (bundle_.containsKey("com.synelix.vume.activity.WatchActivity.media")) {
                this.media = ((Media) bundle_.getParcelable("com.synelix.vume.activity.WatchActivity.media"));
            }
            if (bundle_.containsKey("com.synelix.vume.activity.WatchActivity.referralId")) {
                this.source = bundle_.getString("com.synelix.vume.activity.WatchActivity.referralId");
            }
            if (bundle_.containsKey("com.synelix.vume.activity.WatchActivity.mediaId")) {
                this.fallbackId = bundle_.getString("com.synelix.vume.activity.WatchActivity.mediaId");
            }
            if (bundle_.containsKey("com.synelix.vume.activity.WatchActivity.media_type")) {
                this.mediaType = bundle_.getInt("com.synelix.vume.activity.WatchActivity.media_type");
            }
        }
    }

    @Override
    void loadInBackground() {
        // Runs the superclass load on a background thread with zero delay. Any Throwable goes to
        // the default uncaught-exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    WatchActivity_.super.loadInBackground();
                } catch (Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.injector);
        // Registers on this.injector, which was made current just above.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Extras are read before super.onCreate so the superclass already sees media, source,
        // fallbackId and mediaType.
        readIntentExtras();
        if (savedInstanceState!= null) {
            // Restores the count and its boolean flag written by onSaveInstanceState, both before
            // the superclass is created.
            this.viewsCount = ((Integer) savedInstanceState.getSerializable("mTotalViewsCount"));
            this.viewsCounted = savedInstanceState.getBoolean("mTotalViewsCountIncreased");
        }
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // This call goes through the override below, so onViewChanged binds views and starts
        // playback right after inflation.
        setContentView(R.layout.activity_watch);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // These keys must match the ones read in onCreate.
        savedInstanceState.putSerializable("mTotalViewsCount", this.viewsCount);
        savedInstanceState.putBoolean("mTotalViewsCountIncreased", this.viewsCounted);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        this.injector.notifyViewChanged(this);
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // A replacing intent re-reads the extras, and keys it lacks keep their previous values.
        readIntentExtras();
    }

    @Override
    @SuppressWarnings(value = "unchecked")
    public <T extends View> T internalFindViewById(int id) {
        // This is an unchecked cast; a view of another class fails with ClassCastException at the
        // caller's assignment.
        return (T) findViewById(id);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        this.injector.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews finder_) {
        // Any lookup may return null if the layout lacks that id; only mediaFrame is null-checked
        // before use here.
        this.contentSwitcher = ((ViewSwitcher) finder_.internalFindViewById(R.id.switcher));
        this.mediaFrame = finder_.internalFindViewById(R.id.root_view);
        this.playerFrame = finder_.internalFindViewById(R.id.watch_screen_media_container);
        this.counterView = ((WatchCounterView) finder_.internalFindViewById(R.id.watch_counter));
        this.screenMenu = ((WatchScreenMenu) finder_.internalFindViewById(R.id.menu));
        this.descriptionView = ((WatchDescriptionView) finder_.internalFindViewById(R.id.description_view));
        this.splitLayout = ((LinearLayout) finder_.internalFindViewById(R.id.communication));
        this.leftPane = finder_.internalFindViewById(R.id.space);
        this.rightPane = finder_.internalFindViewById(R.id.communication_container);
        this.likeView = ((LikeView) finder_.internalFindViewById(R.id.like_view));
        this.uploadStatusView = ((WatchScreenUploadStatusView) finder_.internalFindViewById(R.id.watch_upload_status_view));
        if (mediaFrame!= null) {
            // Tapping the media frame calls toggleControls.
            mediaFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    WatchActivity_.this.toggleControls();
                }
            });
        }
        // Playback or loading starts only after every view field above has been assigned.
        playOrLoadMedia();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        this.injector.notifyViewChanged(this);
    }

    @Override
    protected void initMessagesManager(@NonNull final ChatController chatController) {
        // Chat-manager setup runs on a background thread, with exceptions forwarded to the default
        // uncaught-exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    WatchActivity_.super.initMessagesManager(chatController);
                } catch (Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }
        });
    }

    /**
     * Fluent builder whose setters store extras under WatchActivity's keys; startForResult
     * launches the intent.
     */
    public static class WatchIntentBuilder extends ActivityIntentBuilder<WatchIntentBuilder> {
        private Fragment fragment_;
        private androidx.fragment.app.Fragment supportFragment_;

        public WatchIntentBuilder(Context context) {
            super(context, WatchActivity_.class);
        }

        public WatchIntentBuilder setMedia(Media media) {
            return ((WatchIntentBuilder) super.extra("com.synelix.vume.activity.WatchActivity.media", media));
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Launch order is support fragment, then platform fragment, then an Activity context.
            // Any other context starts the activity without a result.
            if (supportFragment_!= null) {
                supportFragment_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        public WatchIntentBuilder setMediaType(int mediaType) {
            return ((WatchIntentBuilder) super.extra("com.synelix.vume.activity.WatchActivity.media_type", mediaType));
        }

        public WatchIntentBuilder setReferralId(String referralId) {
            return ((WatchIntentBuilder) super.extra("com.synelix.vume.activity.WatchActivity.referralId", referralId));
        }
    }
}
