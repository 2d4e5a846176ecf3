/*
 * Starts PubNub history loads through a LoaderManager and routes their results to a feed fragment.
 * initLoader restarts one of two loader ids: 33 for the latest page, or 34 for an older page, with
 * 34 carrying its start timetoken in a Bundle. onCreateLoader turns id 34 into a
 * PubNubHistoryMoreLoader and any other id into a PubNubHistoryLoader. onLoadFinished dispatches
 * by the same id to the fragment's latest-messages or older-messages handler. setMessagesCallback
 * must be called before results arrive, or they are dropped.
 */
package com.synelix.vume.network.pubnub;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.synelix.vume.callbacks.MessagesCallback;
import com.synelix.vume.models.pubnub.PubNubActivityMessage;
import com.synelix.vume.fragments.ActivityFeedFragment;

import java.util.ArrayList;
import java.util.List;

public class PubNubHistoryCallback implements LoaderManager.LoaderCallbacks<List<PubNubActivityMessage>> {

    public static final int HISTORY_COUNT_LIMIT = 50;

    private static final String EXTRA_LAST_DATE = "last_date";

    @Nullable
    private MessagesCallback mMessagesCallback;

    /**
     * restartLoader discards any earlier loader with the same id and forceLoad starts the query at
     * once, so each call triggers a fresh fetch. When the flag is true, lastDateActivities is
     * unboxed by putLong, so it must be non-null.
     */
    public static void initLoader(LoaderManager loaderManager, boolean newAllActivitiesLoader,
            PubNubHistoryCallback callback, Long lastDateActivities) {

        if (!newAllActivitiesLoader) {
            final int LOADER_ID = 33;
            loaderManager.restartLoader(LOADER_ID, null, callback)
                         .forceLoad();
        } else {
            final int LOADER_ID = 34;
            Bundle loaderArgs = new Bundle();
            loaderArgs.putLong(EXTRA_LAST_DATE, lastDateActivities);
            loaderManager.restartLoader(LOADER_ID, loaderArgs, callback)
                         .forceLoad();
        }
    }

    @NonNull
    @Override
    public Loader<List<PubNubActivityMessage>> onCreateLoader(int id, Bundle args) {

        Loader loader = new PubNubHistoryLoader();

        switch (id) {
            case 34: {
                // args is read without a null check; only the id 34 path of initLoader supplies a
                // Bundle.
                loader = new PubNubHistoryMoreLoader(args.getLong(EXTRA_LAST_DATE));
                break;
            }
        }

        return loader;
    }

    public void setMessagesCallback(MessagesCallback messagesCallback) {
        mMessagesCallback = messagesCallback;
    }

    @Override
    public void onLoadFinished(@NonNull Loader<List<PubNubActivityMessage>> loader,
            List<PubNubActivityMessage> data) {

        if (mMessagesCallback == null) {
            return;
        }

        // A null result becomes an empty list, so the fragment handlers always receive a list.
        if (data == null) {
            data = new ArrayList<>();
        }

        // The stored callback is cast to ActivityFeedFragment, so it must be one for either id.
        switch (loader.getId()) {
            case 33: {
                ((ActivityFeedFragment) mMessagesCallback).onLatestMessagesLoaded(data);
                break;
            }

            case 34: {
                ((ActivityFeedFragment) mMessagesCallback).onOlderMessagesLoaded(data);
                break;
            }
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader loader) {
    }
}
