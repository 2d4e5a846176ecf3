/*
 * Generated subclass that fills DeepLinkActivity's routing fields from intent extras. readExtras
 * runs before the superclass's onCreate, so the fields are set when routing starts. It runs again
 * whenever setIntent replaces the intent. IntentBuilder_ starts this class, for a result only from
 * an Activity context.
 */
package com.synelix.vume.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;

/**
 * Generated subclass of DeepLinkActivity: reads the push message extras ("id" of a dialog room,
 * "mediaId", "mediaType") into the fields the routing uses.
 */
@SuppressLint("Registered")
public final class GhostActivity_ extends DeepLinkActivity {

    /**
     * Each field is assigned only when its key is present.
     */
    private void readExtras() {
        // Keys missing from a new intent leave the values read from an earlier one in place.
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey("id")) {
                dialogRoomId = extras_.getString("id");
            }
            if (extras_.containsKey("mediaId")) {
                mediaId = extras_.getString("mediaId");
            }
            if (extras_.containsKey("mediaType")) {
                mediaType = (Integer) extras_.get("mediaType");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The extras must be read before super.onCreate, which routes on these fields.
        readExtras();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setIntent(Intent newIntent) {
        // A replacing intent re-reads its extras into the fields.
        super.setIntent(newIntent);
        readExtras();
    }

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_> {

        public IntentBuilder_(Context context) {
            super(context, GhostActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Non-Activity contexts start the activity plainly, so no result comes back and
            // requestCode is unused.
            if (context instanceof Activity) {
                ActivityCompat.startActivityForResult((Activity) context, intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
            return new PostActivityStarter(context);
        }
    }
}
