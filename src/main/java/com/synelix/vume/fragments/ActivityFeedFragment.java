/*
 * Shows a feed of activity messages in a list with pull-to-refresh and paging toward older items.
 * Loads go through PubNubHistoryCallback loaders: onRefresh and onResume request the latest page,
 * onLoadMore requests older items before the last item's date, and results return through
 * onLatestMessagesLoaded or onOlderMessagesLoaded. Live messages come in through a receiver
 * registered in onAttach and go to the top of the list, or are held in pendingMessages while a
 * load runs or the fragment is not resumed, then shown when a load ends or on resume. A second
 * receiver, registered in onResume, updates the follow state of users shown in the list.
 */
package com.synelix.vume.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.util.CognitoJWTParser;
import com.synelix.vume.R;
import com.synelix.vume.VuMeApplication;
import com.synelix.vume.adapters.ChatMessageAdapter;
import com.synelix.vume.views.ActivityHost;
import com.synelix.vume.callbacks.MessagesCallback;
import com.synelix.vume.models.pubnub.PubNubActivityMessage;
import com.synelix.vume.models.user.User;
import com.synelix.vume.network.pubnub.PubNubHistoryCallback;
import com.synelix.vume.pubnub.PubNubReceiver;
import com.synelix.vume.views.EndlessScrollListener;
import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.tracing.Trace;

import java.util.ArrayList;
import java.util.List;

@Instrumented
public class ActivityFeedFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, EndlessScrollListener.OnLoadMoreListener, MessagesCallback, ActivityHost, TraceFieldInterface {

    /**
     * These three view fields must be set by a subclass before setupRecyclerView runs and are
     * cleared when the view is destroyed.
     */
    protected SwipeRefreshLayout refreshLayout;
    protected RecyclerView recyclerView;
    protected View loadingView;
    private ChatMessageAdapter adapter;
    private EndlessScrollListener scrollListener;
    private PubNubHistoryCallback historyCallback;
    private PubNubReceiver messageReceiver;
    private FollowUnfollowReceiver followReceiver;
    /**
     * True from the moment a load is requested until its result arrives; while true, incoming
     * messages are held back instead of inserted.
     */
    private boolean isLoading;
    /**
     * Newest first, because each held message is added at index 0; created on the first held
     * message.
     */
    private List<PubNubActivityMessage> pendingMessages;
    public Trace _nr_trace;

    @Override
    public void _nr_setTrace(Trace trace) {
        _nr_trace = trace;
    }

    /**
     * Use to show the latest messages that were held back while loading
     */
    private void showPendingMessages() {
        if (pendingMessages != null && !pendingMessages.isEmpty()) {
            // Added at position 0 as one block, so the held messages sit above those already shown
            // in newest-first order.
            adapter.addItems(0, pendingMessages);
            recyclerView.smoothScrollToPosition(0);
            pendingMessages.clear();
        }
    }

    @Override
    public void onOlderMessagesLoaded(@Nullable List<PubNubActivityMessage> activities) {
        isLoading = false;
        loadingView.setVisibility(View.GONE);
        if (activities != null) {
            adapter.appendItems(activities);
        }
        showPendingMessages();
        int requestCount;
        if (activities != null) requestCount = activities.size();
        else requestCount = 0;
        // a full page means older messages may still be available
        boolean fullPage = requestCount >= 50;
        // Example: 50 results keep this fragment as the listener; 12 results or null remove it, so
        // reaching the end of the list no longer calls onLoadMore.
        scrollListener.setOnLoadMoreListener(fullPage ? this : null);
    }

    @Override
    public void onLatestMessagesLoaded(@Nullable List<PubNubActivityMessage> activities) {
        isLoading = false;
        loadingView.setVisibility(View.GONE);
        refreshLayout.setRefreshing(false);

        // A latest-page result replaces the whole list instead of merging with it.
        adapter.clear();
        if (activities != null) {
            adapter.appendItems(activities);
        }
        showPendingMessages();
        // Reset before re-registering so paging can fire again after a short page earlier removed
        // the listener.
        scrollListener.resetTrigger();
        scrollListener.setOnLoadMoreListener(this);
    }

    @Override
    public void onLoadMore() {
        // The last item is the oldest shown, and its date is the cursor for the older-page
        // request; with no item there is nothing to page from, so no load starts.
        PubNubActivityMessage message = adapter.getItem(adapter.getItemCount() - 1);
        if (message == null) {
            return;
        }
        isLoading = true;
        ((FrameLayout.LayoutParams) loadingView.getLayoutParams()).gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        loadingView.setVisibility(View.VISIBLE);
        // true selects the older-page load keyed on the last message's date; onRefresh and
        // onResume pass false and no date for the latest page.
        PubNubHistoryCallback.initLoader(LoaderManager.getInstance(this), true, historyCallback, message.getDate());
    }

    @Override
    public void onRefresh() {
        // The loading view is not touched here; the swipe layout shows its own indicator, which
        // onLatestMessagesLoaded turns off.
        isLoading = true;
        PubNubHistoryCallback.initLoader(LoaderManager.getInstance(this), false, historyCallback, null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new receiver on each resume, since onPause unregisters the previous one.
        followReceiver = new FollowUnfollowReceiver();
        IntentFilter filter = new IntentFilter("follow_unfollow_user");
        LocalBroadcastManager.getInstance(VuMeApplication.Companion.getAppContext()).registerReceiver(followReceiver, filter);
        // Reattached on every resume because onPause sets it to null.
        historyCallback.setMessagesCallback(this);
        // Loads only when the list is empty or a load was running, so coming back to the fragment
        // otherwise keeps the current list and shows the held messages.
        if (adapter.getItems().size() == 0 || isLoading) {
            isLoading = true;
            PubNubHistoryCallback.initLoader(LoaderManager.getInstance(this), false, historyCallback, null);
        } else {
            showPendingMessages();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        CognitoJWTParser.unregisterLocalReceiver(followReceiver);
        // Detaching the callback drops load results while paused. The adapter is filled again on
        // the next resume if it is empty or a load was running.
        historyCallback.setMessagesCallback(null);
    }

    public void addIncomingMessage(@NonNull PubNubActivityMessage message) {
        // Held instead while loading because onLatestMessagesLoaded clears the adapter, which
        // would wipe a message inserted during the load.
        if (!isLoading && isResumed()) {
            adapter.insertItem(0, message);
            recyclerView.smoothScrollToPosition(0);
        } else {
            if (pendingMessages == null) {
                pendingMessages = new ArrayList<>();
            }
            pendingMessages.add(0, message);
        }
    }

    @Override
    public void onDetach() {
        // The message receiver lives from attach to detach, unlike the follow receiver, which is
        // tied to resume and pause.
        CognitoJWTParser.unregisterLocalReceiver(messageReceiver);
        messageReceiver = null;
        followReceiver = null;
        super.onDetach();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Created on attach so it exists before onResume hands it this fragment as callback.
        historyCallback = new PubNubHistoryCallback();
        messageReceiver = new PubNubReceiver(this);
        IntentFilter filter = new IntentFilter("pub_nub_message");
        LocalBroadcastManager.getInstance(VuMeApplication.Companion.getAppContext()).registerReceiver(messageReceiver, filter);
    }

    protected void setupRecyclerView() {
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.colorAccent);
        adapter = new ChatMessageAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        scrollListener = EndlessScrollListener.attach(recyclerView, 15);
        // The listener is kept in a field so the load callbacks can turn paging off and on again.
        scrollListener.setOnLoadMoreListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    public static ActivityFeedFragment newInstance() {
        // Returns the ActivitiesFragment subclass, which is the one that binds the views this
        // class relies on.
        return ActivitiesFragment.newBuilder().build();
    }

    /**
     * Marks every listed message whose user has the broadcast identity id with the new followed
     * state and refreshes that row, passing the user as payload; the followed flag is false when
     * the extra is absent.
     */
    private class FollowUnfollowReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String userIdentityId = intent.getStringExtra("USER_IDENTITY_ID");
            boolean followedState = intent.getBooleanExtra("USER_IS_IN_FOLLOWED", false);
            for (int i = 0; i < adapter.getItemCount(); i++) {
                User user = adapter.getItem(i).getProfile().getUser();
                if (user.getIdentityId().equals(userIdentityId)) {
                    user.setIsInFollowList(followedState);
                    adapter.notifyItemChanged(i, user);
                }
            }
        }
    }
}
