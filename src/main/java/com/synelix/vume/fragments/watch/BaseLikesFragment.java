/*
 * Shows the users who liked a media item in a one-column list, with a username prefix filter and
 * follow buttons. setupViews runs after the subclass has bound the views. It creates the loaders
 * and the adapter, starts two follower-id queries whose results both end in updateAdapter, and
 * seeds the list from the "likes_users" argument when present. allUsers holds the full list and
 * filteredUsers the shown subset. The adapter is built on filteredUsers itself, so filtering
 * refills that list in place. Closing first collapses an open search before it closes the panel.
 */
package com.synelix.vume.fragments.watch;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.synelix.vume.R;
import com.synelix.vume.adapters.WatchableFindPeopleAdapter;
import com.synelix.vume.callbacks.ViewClickCallback;
import com.synelix.vume.listeners.EmptyHook;
import com.synelix.vume.chat2.FollowLoader;
import com.synelix.vume.media.management.LikeController;
import com.synelix.vume.models.media.Media;
import com.synelix.vume.models.user.User;
import com.synelix.vume.network.ddb.tasks.callbacks.follow.FollowersCallback;
import com.synelix.vume.prefs.SessionManager;
import com.synelix.vume.storage.session.cleanup.UserStorage;
import com.synelix.vume.utils.AppUtils;
import com.synelix.vume.utils.KeyboardUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class BaseLikesFragment extends BaseCommunicationFragment implements EmptyHook, ViewClickCallback, UserStorage.ResultCallback<List<String>> {

    protected ProgressBar progressBar;

    protected RecyclerView recyclerView;

    protected TextView likesCountView;

    protected View filterButton;

    protected EditText searchEditText;

    protected View searchContainer;

    private LikeController likesLoader;

    private FollowLoader usersLoader;

    protected Media media;

    /**
     * Package-visible so FollowChangeListener can redraw single rows.
     */
    WatchableFindPeopleAdapter adapter;

    private final List<User> allUsers = new ArrayList<>();

    /**
     * Final because the adapter holds this exact instance; filterUsers swaps its contents in
     * place.
     */
    final List<User> filteredUsers = new ArrayList<>();

    @Override
    public void onResult(List<String> strings) {
        updateAdapter(strings);
    }

    /**
     * Gives the adapter the ids the session user follows and redraws every row. Whichever of the
     * two follower sources answers last decides the follow buttons.
     */
    private void updateAdapter(List<String> strings) {
        adapter.setFollowedIds(strings);
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns the concrete LikesFragment. The optional list is copied into an ArrayList because
     * putParcelableArrayList accepts only that type. When the list is present, setupViews shows it
     * at once.
     */
    public static LikesFragment newInstance(Media media, @Nullable List<User> likesList) {
        Bundle b = new Bundle();
        b.putParcelable("media", media);
        if (likesList != null) {
            b.putParcelableArrayList("likes_users", new ArrayList<>(likesList));
        }
        LikesFragment f = new LikesFragment();
        f.setArguments(b);
        return f;
    }

    @Override
    public void onDestroy() {
        likesLoader.release();
        usersLoader.release();
        super.onDestroy();
    }

    /**
     * position indexes filteredUsers, the list the adapter shows, not allUsers. The follow button
     * flips the user's current follow state, and the listener redraws that row on success.
     */
    @Override
    public void onViewClick(int position, View view) {
        final User user = filteredUsers.get(position);
        switch (view.getId()) {
            case R.id.user_avatar:
            case R.id.user_name:
                KeyboardUtils.openUserProfile(getContext(), user.getIdentityId());
                break;
            case R.id.follow_button:
                boolean follow = !user.isInFollowList();
                usersLoader.setFollowing(follow, user, new FollowChangeListener(this, user));
                break;
            default:
                break;
        }
    }

    /**
     * Replaces the full list and reruns the current filter, so search text already typed stays
     * applied to the new data. The title now counts the list size instead of the media's total.
     */
    public void setLikesUsers(List<User> list) {
        likesCountView.setText(getString(R.string.likes_count, list.size()));
        allUsers.clear();
        allUsers.addAll(list);
        progressBar.setVisibility(View.GONE);
        filterUsers();
    }

    /**
     * Must run after the views are bound, because it dereferences recyclerView, likesCountView,
     * searchEditText and media right away.
     */
    protected void setupViews() {
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 1));
        usersLoader = new FollowLoader(LoaderManager.getInstance(this));
        adapter = new WatchableFindPeopleAdapter(filteredUsers, new WeakReference<>(this), usersLoader);
        // Passed weakly so the pending query does not keep the fragment reachable.
        UserStorage.queryFollowers(SessionManager.getInstance().getIdentityId(), new WeakReference<UserStorage.ResultCallback<List<String>>>(this));
        usersLoader.loadFollowers(new FollowersCallback() {
            @Override
            public void onFollowersLoaded(List<String> strings) {
                updateAdapter(strings);
            }
        }, true);
        recyclerView.setAdapter(adapter);
        // Returning true lets change animations rebind the existing holder instead of cross-fading
        // a copy when rows are notified.
        recyclerView.setItemAnimator(new DefaultItemAnimator() {
            @Override
            public boolean canReuseUpdatedViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, @NonNull List<Object> payloads) {
                return true;
            }
        });
        // The media's total shows until setLikesUsers replaces it with the loaded list size.
        likesCountView.setText(getString(R.string.likes_count, media.getTotalLikesCount()));
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (KeyboardUtils.isSubmitKey(actionId, event)) {
                    KeyboardUtils.hideKeyboard(v);
                    filterUsers();
                    return true;
                }
                return false;
            }
        });
        likesLoader = new LikeController(LoaderManager.getInstance(this));
        if (getArguments().containsKey("likes_users")) {
            setLikesUsers(getArguments().getParcelableArrayList("likes_users"));
        }
    }

    /**
     * The first tap opens an emptied search field over the title and shows the keyboard. A tap
     * while the field is visible only refilters and hides the keyboard, and the field stays open.
     */
    public void toggleSearch() {
        if (searchEditText.getVisibility() != View.VISIBLE) {
            searchEditText.setVisibility(View.VISIBLE);
            likesCountView.setVisibility(View.INVISIBLE);
            KeyboardUtils.showKeyboard(searchEditText);
            searchEditText.setText(null);
        } else {
            filterUsers();
            KeyboardUtils.hideKeyboard(searchEditText);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Scaled mode switches to light backgrounds and tells the adapter to disable saving. Every row
     * is redrawn so the flag takes effect.
     */
    @Override
    void applyScaleState(boolean scaled) {
        searchContainer.setBackgroundColor(scaled
                ? AppUtils.getColor(R.color.watch_save_disable)
                : AppUtils.getColor(R.color.watch_description_background));
        recyclerView.setBackgroundColor(scaled ? Color.WHITE : AppUtils.getColor(R.color.watch_description_background));
        adapter.setSaveDisabled(scaled);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void closeCommunication() {
        // With search open, closing resets the search instead of the panel. The text is cleared
        // and the full list restored now, and ResetSearchRunnable hides the field and restores the
        // title 200 ms later.
        if (searchEditText.getVisibility() == View.VISIBLE) {
            KeyboardUtils.hideKeyboard(searchEditText);
            searchEditText.postDelayed(new ResetSearchRunnable(this), 200);
            searchEditText.setText(null);
            filterUsers();
        }
        else {
            super.closeCommunication();
        }
    }

    /**
     * Case-insensitive prefix match of username against the trimmed query. For example, " Al"
     * keeps "alex" and "Alice" but not "sal". Blank text restores every user.
     */
    private void filterUsers() {
        String query = searchEditText.getText().toString().trim();
        if (TextUtils.isEmpty(query)) {
            filteredUsers.clear();
            filteredUsers.addAll(allUsers);
            adapter.notifyDataSetChanged();
        }
        else {
            filteredUsers.clear();
            for (User u : allUsers) {
                if (u.getUsername().toLowerCase().startsWith(query.toLowerCase())) {
                    filteredUsers.add(u);
                }
            }
            adapter.notifyDataSetChanged();
        }
    }
}
