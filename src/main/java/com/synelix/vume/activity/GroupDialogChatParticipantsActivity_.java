/*
 * Generated subclass that fills ChatParticipantsActivity's dialogId, binds its views and the
 * rename click, and then calls bindChatInfo. onCreate installs this class's notifier for the
 * duration of super.onCreate and reads the extra before it. It sets the participants layout
 * afterwards, and that setContentView fires onViewChanged. bindChatInfo therefore runs only after
 * dialogId is loaded and every view field is assigned. IntentBuilder_.dialogId writes the same
 * "dialogId" extra that loadExtras reads.
 */
package com.synelix.vume.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.core.app.ActivityCompat;

import com.synelix.vume.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * The view-bound ChatParticipantsActivity of a group dialog: reads the "dialogId" extra, sets the
 * participants layout, binds its views and the rename click, then runs bindChatInfo.
 */
@SuppressLint("Registered")
public final class GroupDialogChatParticipantsActivity_ extends ChatParticipantsActivity
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier notifier = new OnViewChangedNotifier();

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    private void loadExtras() {
        Bundle extras = getIntent().getExtras();
        // Without the "dialogId" key the field keeps its previous value.
        if (extras != null && extras.containsKey("dialogId")) {
            dialogId = extras.getString("dialogId");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Listeners registered during super.onCreate go to this notifier; the previous one is
        // restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(notifier);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Read before super.onCreate, which looks the dialog up by its id.
        loadExtras();
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // This call fires onViewChanged, which binds the views and calls bindChatInfo.
        setContentView(R.layout.activity_chat_participants);
    }

    @Override
    public void setIntent(Intent intent) {
        super.setIntent(intent);
        // A replacing intent updates dialogId from its extras.
        loadExtras();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Only this overload notifies, so only layouts set by resource id get their views bound.
        notifier.notifyViewChanged(this);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mToolbar = hasViews.internalFindViewById(R.id.m_toolbar);
        mToolbarTitle = hasViews.internalFindViewById(R.id.m_toolbar_title);
        mGroupName = hasViews.internalFindViewById(R.id.m_group_name);
        mAvatarsLayout = hasViews.internalFindViewById(R.id.m_avatars_layout);
        mGroupCreator = hasViews.internalFindViewById(R.id.m_group_creator);
        mGroupCreateDate = hasViews.internalFindViewById(R.id.m_group_create_date);
        View renameView = hasViews.internalFindViewById(R.id.show_change_name_dialog);
        // The rename view is optional; without it no rename click is bound.
        if (renameView != null) {
            renameView.setOnClickListener(view -> showChangeNameDialog());
        }
        // Called last, once every view field above is assigned.
        bindChatInfo();
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_> {

        public IntentBuilder_(Context context) {
            super(context, GroupDialogChatParticipantsActivity_.class);
        }

        public IntentBuilder_ dialogId(String dialogId) {
            // Stored under the key that loadExtras reads.
            return super.extra("dialogId", dialogId);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Only an Activity context can receive a result; otherwise a plain start is made and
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
