/*
 * Shows the people currently live in a watch session as a searchable list, each with a follow
 * toggle. While resumed, the fragment receives broadcasts of live identity ids, loads the matching
 * users from the local database, sorts them into liveUsers, and copies the matches for the search
 * text into displayedUsers, which the adapter draws. Follower ids load asynchronously through
 * FollowLoader and are handed to the adapter when they arrive. Follow and unfollow clicks update
 * the local id list first and then ask the loader to persist the change.
 */
package com.synelix.vume.fragments.watch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.util.CognitoJWTParser;
import com.synelix.vume.R;
import com.synelix.vume.VuMeApplication;
import com.synelix.vume.adapters.FollowUserAdapter;
import com.synelix.vume.callbacks.ViewClickCallback;
import com.synelix.vume.chat2.FollowLoader;
import com.synelix.vume.models.user.User;
import com.synelix.vume.network.ddb.tasks.callbacks.follow.FollowersCallback;
import com.synelix.vume.storage.database.models.SQLUser;
import com.synelix.vume.storage.database.models.SQLUserAdapter;
import com.synelix.vume.utils.AppUtils;
import com.synelix.vume.utils.KeyboardUtils;
import com.raizlabs.android.dbflow.sql.language.Select;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BaseParticipantsFragment extends BaseCommunicationFragment implements ViewClickCallback, FollowersCallback {

    protected RecyclerView recyclerView;
    protected TextView titleView;
    /**
     * Every live user from the latest broadcast, sorted with User.USER_COMPARATOR; filterUsers
     * copies from this list into displayedUsers.
     */
    private final List<User> liveUsers = new ArrayList<>();
    /**
     * The list backing the adapter, so adapter positions index into this list.
     */
    private final List<User> displayedUsers = new ArrayList<>();

    private LiveUsersReceiver liveUsersReceiver = new LiveUsersReceiver();

    protected View filterButton;
    protected EditText searchInput;
    protected View searchContainer;

    private FollowUserAdapter adapter;
    private FollowLoader followersLoader;

    private List<String> followerIds;
    /**
     * Ids from the last applied broadcast, kept so that a repeat of the same set can be skipped.
     */
    private List<String> liveUserIds = new ArrayList<>();

    // Rebuilds the live users list from the ids carried by the broadcast.
    private class LiveUsersReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra empties the list rather than leaving old users on screen.
            List<String> newUserIds = intent.getStringArrayListExtra("LIVE_USERS_ID_KEY");
            if (newUserIds == null) {
                liveUserIds.clear();
                liveUsers.clear();
                filterUsers();
                return;
            }
            // Same size and every new id already held counts as unchanged, with order ignored:
            // holding [a, b] and receiving [b, a] returns here without a database query.
            if (liveUserIds.containsAll(newUserIds) && liveUserIds.size() == newUserIds.size()) {
                return;
            }
            liveUserIds.clear();
            liveUserIds.addAll(newUserIds);
            liveUsers.clear();
            List<User> users = new ArrayList<>();

            // Only ids that have a stored SQLUser row produce a user, so the list can be shorter
            // than the broadcast.
            for (SQLUser sqlUser : new Select().from(SQLUser.class).where(SQLUserAdapter.identityIdProperty.in(newUserIds)).queryList()) {
                users.add(CognitoJWTParser.toUser(sqlUser, false));
            }
            Collections.sort(users, User.USER_COMPARATOR);
            liveUsers.addAll(users);
            filterUsers();
            if (titleView != null) {
                // The title count uses all live users, not the filtered ones.
                titleView.setText(String.format(getString(R.string.chat_participants_fragment_title), liveUsers.size()));
            }
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // The receiver is registered in onResume and passed here on pause, so updates are only
        // received while the fragment is resumed.
        CognitoJWTParser.unregisterLocalReceiver(liveUsersReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(VuMeApplication.Companion.getAppContext())
                .registerReceiver(liveUsersReceiver, new IntentFilter("UPDATE_LIVE_USERS_LIST_ACTION"));
    }

    @Override
    protected void closeCommunication() {
        // While search is open, back or close first dismisses the search: the text is cleared and
        // the full list restored at once, and 200 ms later HideSearchRunnable swaps the input back
        // to the title so the keyboard can finish hiding.
        if (searchInput.getVisibility() == View.VISIBLE) {
            KeyboardUtils.hideKeyboard(searchInput);
            searchInput.postDelayed(new HideSearchRunnable(this), 200);
            searchInput.setText(null);
            filterUsers();
        } else {
            super.closeCommunication();
        }
    }

    protected void setupViews() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        if (getActivity() != null) {
            followersLoader = new FollowLoader(LoaderManager.getInstance(this));
            followersLoader.loadFollowers(this, true);
        }
        // followerIds is null until onFollowersLoaded runs.
        adapter = new FollowUserAdapter(displayedUsers, followerIds, new WeakReference<ViewClickCallback>(this), followersLoader);
        recyclerView.setAdapter(adapter);
        // Returning true lets the animator update the same holder in place when notifyItemChanged
        // redraws a follow button.
        recyclerView.setItemAnimator(new DefaultItemAnimator() {
            @Override
            public boolean canReuseUpdatedViewHolder(@NonNull RecyclerView.ViewHolder viewHolder,
                                                     @NonNull List<Object> payloads) {
                return true;
            }
        });
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (KeyboardUtils.isSubmitKey(actionId, event)) {
                    filterUsers();
                    KeyboardUtils.hideKeyboard(v);
                }
                // Every editor action is consumed; only a submit key refilters and hides the
                // keyboard.
                return true;
            }
        });
    }

    @Override
    public void onFollowersLoaded(List<String> followerIds) {
        this.followerIds = followerIds;
        // The adapter was built before this list existed, so it gets the ids here and redraws
        // every row.
        adapter.setFollowedIds(this.followerIds);
        adapter.notifyDataSetChanged();
    }

    private void filterUsers() {
        // searchInput is null after onDestroyView, and a broadcast or click can still arrive then.
        if (searchInput == null) {
            return;
        }
        String filter = searchInput.getText().toString().trim();
        if (TextUtils.isEmpty(filter)) {
            displayedUsers.clear();
            displayedUsers.addAll(liveUsers);
            adapter.notifyDataSetChanged();
            return;
        }

        displayedUsers.clear();
        for (User user : liveUsers) {
            // Case-insensitive prefix match on the trimmed text: "Jo" keeps "john" and "JOANNA"
            // but drops "ajo".
            if (user.getUsername().toLowerCase().startsWith(filter.toLowerCase())) {
                displayedUsers.add(user);
            }
        }
        adapter.notifyDataSetChanged();
    }

    public void toggleSearch() {
        if (searchInput.getVisibility() != View.VISIBLE) {
            searchInput.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the title's space in the layout while the input is
            // shown.
            titleView.setVisibility(View.INVISIBLE);
            KeyboardUtils.showKeyboard(searchInput);
            searchInput.setText(null);
        } else {
            // A second tap applies the filter and hides the keyboard but leaves the input visible.
            filterUsers();
            KeyboardUtils.hideKeyboard(searchInput);
        }
    }

    /**
     * Puts channelId under "id" in the arguments and returns the concrete ParticipantsFragment
     * subclass.
     */
    public static ParticipantsFragment newInstance(String channelId) {
        final Bundle bundle = new Bundle();
        bundle.putString("id", channelId);
        final ParticipantsFragment fragment = new ParticipantsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onViewClick(int position, View view) {
        User user = displayedUsers.get(position);
        switch (view.getId()) {
            case R.id.follow_button:
                String identityId = displayedUsers.get(position).getIdentityId();
                // The local id list is changed before the loader call, so the row redrawn below
                // already shows the new follow state.
                if (followerIds.contains(identityId)) {
                    followerIds.remove(identityId);
                    followersLoader.unfollow(user);
                } else {
                    followerIds.add(identityId);
                    followersLoader.follow(user);
                }
                adapter.notifyItemChanged(position);
                break;
            case R.id.user_avatar:
            case R.id.user_name:
            case R.id.user_bio:
                KeyboardUtils.openUserProfile(getContext(), user.getIdentityId());
                break;
            default:
                break;
        }
    }

    @Override
    void applyScaleState(boolean forAll) {
        // forAll picks the disabled color for the search bar and a white list background,
        // otherwise both use the description background color.
        searchContainer.setBackgroundColor(forAll ? AppUtils.getColor(R.color.watch_save_disable) : AppUtils.getColor(R.color.watch_description_background));
        recyclerView.setBackgroundColor(forAll ? Color.WHITE : AppUtils.getColor(R.color.watch_description_background));
        adapter.setSaveDisabled(forAll);
        adapter.notifyDataSetChanged();
    }
}
