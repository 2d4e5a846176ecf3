/*
 * Extends PreWatchBaseActivity to read a media id and type from the intent before the base class
 * is created. It then sets activity_pre_watch. The class itself does not listen for view changes.
 * Its injector only calls listeners that other code registers while the base onCreate runs. A
 * nested builder packs mediaId and mediaType into an intent.
 */
package com.synelix.vume.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;

import com.synelix.vume.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

@SuppressLint("Registered")
public final class PreWatchActivity_
    extends PreWatchBaseActivity
    implements HasViews
{

    /**
     * Each field changes only if its key is present, so a missing key keeps the field's earlier
     * value.
     */
    private void readExtras() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("mediaId")) {
                mediaId = extras_.getString("mediaId");
            }
            if (extras_.containsKey("mediaType")) {
                // Read as an int, so the builder's setMediaType must be used to put it in.
                mediaType = extras_.getInt("mediaType");
            }
        }
    }

    private final OnViewChangedNotifier injector = new OnViewChangedNotifier();

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) (findViewById(id)));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Unlike the sibling classes, this one does not register itself, so setting the layout
        // calls only listeners that others added to injector.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(injector);
        // Extras are read before the base onCreate so mediaId and mediaType are ready when it
        // runs.
        readExtras();
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Each setContentView overload notifies injector once the layout is attached.
        setContentView(R.layout.activity_pre_watch);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        injector.notifyViewChanged(this);
    }

    @Override
    public void setIntent(Intent intentNew) {
        super.setIntent(intentNew);
        // The fields are updated for a new intent, and nothing else in this class reacts to the
        // change.
        readExtras();
    }

    public static PreWatchActivity_ .PreWatchActivityBuilder intentBuilder(Context context) {
        return new PreWatchActivity_ .PreWatchActivityBuilder(context);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        injector.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        injector.notifyViewChanged(this);
    }

    public static class PreWatchActivityBuilder
        extends ActivityIntentBuilder<PreWatchActivityBuilder>
    {

        private android.app.Fragment fragment;
        private androidx.fragment.app.Fragment supportFragment;

        public PreWatchActivityBuilder(Context context) {
            super(context, PreWatchActivity_.class);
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
         * The key matches readExtras, which reads it back as an int.
         */
        public PreWatchActivityBuilder setMediaType(int mediaType) {
            return super.extra("mediaType", mediaType);
        }

        public PreWatchActivityBuilder setMediaId(String mediaId) {
            return super.extra("mediaId", mediaId);
        }

    }

}
