/*
 * Each overridden hook calls the superclass version on a chosen thread. View-facing callbacks are
 * posted to the main thread through UiThreadExecutor. Photo, thumbnail and duration work runs on
 * BackgroundExecutor. onCreate creates the stream view and session, reads the share-dialog id and
 * restores the two timing fields before the superclass is created. Every setContentView variant
 * then fires the injector so initViews runs against the inflated layout. StreamScreenIntentBuilder
 * builds the launch Intent and carries the share-dialog id that setupDialogFragments reads back.
 */
package com.synelix.vume.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.synelix.vume.R;
import com.synelix.vume.media.management.VideoSessionFactory;
import com.synelix.vume.views.StreamViewImpl;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass of LiveStreamActivity that injects the stream view and session, restores timing
 * state, routes UI updates to the main thread and file or database work to a background executor.
 */
@SuppressLint("Registered")
public final class StreamScreenActivity_ extends LiveStreamActivity implements HasViews, OnViewChangedListener {
    /**
     * onCreate makes this notifier the current one so this activity registers on it, and each
     * setContentView override calls notifyViewChanged on it to trigger onViewChanged.
     */
    private final OnViewChangedNotifier injector = new OnViewChangedNotifier();

    public static StreamScreenIntentBuilder newIntentBuilder(Context context) {
        return new StreamScreenIntentBuilder(context);
    }

    public static StreamScreenIntentBuilder newIntentBuilder(Fragment supportFragment) {
        return new StreamScreenIntentBuilder(supportFragment);
    }

    /**
     * shareDialogId is copied only when the key is present, so an intent without it keeps the
     * earlier value. This runs from onCreate and again from setIntent.
     */
    private void setupDialogFragments() {
        Bundle bundle_ = getIntent().getExtras();
        if (bundle_!= null && bundle_.containsKey("mShareChatDialogId")) {
            this.shareDialogId = bundle_.getString("mShareChatDialogId");
        }
    }

    @Override
    public void onPhotoSaveFailed() {
        // Posts the superclass callback to the main thread with zero delay, so this method returns
        // before that work runs. Callers on any thread can therefore use it, and the other
        // main-thread overrides below wrap their calls the same way.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                StreamScreenActivity_.super.onPhotoSaveFailed();
            }
        }, 0);
    }

    @Override
    void updateSessionTimer() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                StreamScreenActivity_.super.updateSessionTimer();
            }
        }, 0);
    }

    @Override
    public void stopActiveVideoStreaming() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                StreamScreenActivity_.super.stopActiveVideoStreaming();
            }
        }, 0);
    }

    @Override
    public void stopStreamingWithSound() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                StreamScreenActivity_.super.stopStreamingWithSound();
            }
        }, 0);
    }

    @Override
    void uploadThumbnail() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                StreamScreenActivity_.super.uploadThumbnail();
            }
        }, 0);
    }

    @Override
    public void onUpdated(final boolean active) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                StreamScreenActivity_.super.onUpdated(active);
            }
        }, 0);
    }

    @Override
    protected void handleSessionStateChanged(final int status) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                StreamScreenActivity_.super.handleSessionStateChanged(status);
            }
        }, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this activity's notifier and keeps the previous one so it can be restored once
        // superclass creation finishes.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.injector);
        // The stream view and session are created before super.onCreate, so the superclass finds
        // them already set.
        this.streamView = StreamViewImpl.create(this);
        this.streamSession = VideoSessionFactory.create(this);
        setupDialogFragments();
        // On a fresh start these fields keep their initial values. On re-creation they come from
        // the keys written in onSaveInstanceState, and getLong yields 0 for a missing key.
        if (savedInstanceState!= null) {
            this.sessionStartMs = savedInstanceState.getLong("videoStartTime");
            this.sessionEndMs = savedInstanceState.getLong("videoStopTime");
        }
        // Registers on the notifier made current above, which is this.injector.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        super.onCreate(savedInstanceState);
        // Restoring the outer notifier means listeners registered later are not attached to this
        // activity's injector.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // This call goes through the override below, which fires onViewChanged and so initViews.
        setContentView(R.layout.activity_stream);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // These keys must match the ones read back in onCreate.
        savedInstanceState.putLong("videoStartTime", this.sessionStartMs);
        savedInstanceState.putLong("videoStopTime", this.sessionEndMs);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying after the superclass has set the layout means onViewChanged runs with the
        // views present.
        this.injector.notifyViewChanged(this);
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reading the extras lets a replacing intent update shareDialogId.
        setupDialogFragments();
    }

    @Override
    void savePhoto(final Bitmap bitmap) {
        // Runs the superclass save on a background thread with zero delay. Any Throwable from it
        // is passed to the default uncaught-exception handler rather than ending inside the
        // executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    StreamScreenActivity_.super.savePhoto(bitmap);
                } catch (Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }
        });
    }

    @Override
    void saveThumbnail(final Bitmap bitmap) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    StreamScreenActivity_.super.saveThumbnail(bitmap);
                } catch (Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }
        });
    }

    @Override
    public void onPhotoSaved(@NonNull final String filename) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                StreamScreenActivity_.super.onPhotoSaved(filename);
            }
        }, 0);
    }

    @Override
    void failSession(final String errorMessage) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                StreamScreenActivity_.super.failSession(errorMessage);
            }
        }, 0);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        this.injector.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        this.injector.notifyViewChanged(this);
    }

    @Override
    @SuppressWarnings(value = "unchecked")
    public <T extends View> T internalFindViewById(int id) {
        // This is an unchecked cast: the caller's target type decides T, and a view of another
        // class fails with ClassCastException at the assignment.
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews finder_) {
        // Runs after each setContentView and leaves all view binding to initViews.
        initViews();
    }

    @Override
    void updateVideoDuration(@NonNull final String durationString, final int availableDuration) {
        // The duration update also runs off the main thread, with the same exception forwarding as
        // savePhoto.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    StreamScreenActivity_.super.updateVideoDuration(durationString, availableDuration);
                } catch (Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }
        });
    }

    /**
     * Fluent builder whose setters store extras on the intent and whose startForResult launches
     * it.
     */
    public static class StreamScreenIntentBuilder extends ActivityIntentBuilder<StreamScreenIntentBuilder> {
        private android.app.Fragment fragment_;
        private Fragment supportFragment_;

        public StreamScreenIntentBuilder(Context context) {
            super(context, StreamScreenActivity_.class);
        }

        /**
         * Uses the fragment's host activity as the context and keeps the fragment so the result is
         * delivered to it.
         */
        public StreamScreenIntentBuilder(Fragment fragment) {
            super(fragment.getActivity(), StreamScreenActivity_.class);
            this.supportFragment_ = fragment;
        }

        /**
         * Stores the id under the same key that setupDialogFragments reads.
         */
        public StreamScreenIntentBuilder setShareChatDialogId(String shareChatDialogId) {
            return (StreamScreenIntentBuilder) super.extra("mShareChatDialogId", shareChatDialogId);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Launch order is support fragment, then platform fragment, then an Activity context.
            // lastOptions is passed on every path except the support-fragment one.
            if (supportFragment_!= null) {
                supportFragment_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // A non-Activity context cannot receive a result, so the activity starts
                        // plainly and requestCode is dropped.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // Returned so the caller can chain actions after the launch.
            return new PostActivityStarter(context);
        }
    }
}
