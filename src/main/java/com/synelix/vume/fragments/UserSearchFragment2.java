/*
 * Turns the user search screen into a multi-user picker. Each search result shows an add button,
 * and the chosen users are kept in the UserCache instance. They are shown in a horizontal strip
 * backed by SelectedUserAdapter. Results are passed through filterSelectable before the superclass
 * sees them, so positions in getResults match the shown rows. The selection is saved under
 * "USERS", restored in onActivityCreated and cleared in onDetach. Call order matters:
 * selectedUsersList must be assigned before showEmptyMessage, and showEmptyMessage must run before
 * an add click, because the add branch needs selectedUsersAdapter.
 */
package com.synelix.vume.fragments;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.util.CognitoJWTParser;
import com.synelix.vume.R;
import com.synelix.vume.adapters.SelectedUserAdapter;
import com.synelix.vume.adapters.holders.AddUserViewHolder;
import com.synelix.vume.callbacks.ViewClickCallback;
import com.synelix.vume.chat.UserCache;
import com.synelix.vume.prefs.SessionManager;
import com.synelix.vume.models.user.User;
import com.synelix.vume.network.lambdas.tasks.EnhancedAsyncTaskLoader;
import com.synelix.vume.network.lambdas.tasks.LambdaSearchUsersTask;
import com.synelix.vume.utils.ActivityHost;
import com.synelix.vume.utils.AppUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class UserSearchFragment2 extends UserSearchFragment {

    /**
     * Left null here; subclasses assign it, as CommunityUserSearchFragment does in onViewChanged.
     */
    protected RecyclerView selectedUsersList;
    /**
     * Set from UserCache.getInstance() in onCreate, so methods that read it need onCreate to have
     * run.
     */
    UserCache selectedUsers;
    /**
     * Created in showEmptyMessage and null until then.
     */
    private SelectedUserAdapter selectedUsersAdapter;

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, Object item) {
        AddUserViewHolder addUserHolder = (AddUserViewHolder) holder;
        User user = (User) item;
        addUserHolder.getAvatar().setUser(user);
        addUserHolder.getNameView().setText(user.getUsername());
        addUserHolder.getBioView().setText(user.getBio());
        // The drawable shows membership in the selection, so rebinding through
        // notifyDataSetChanged keeps buttons in step after a removal elsewhere.
        int addButtonDrawableId = R.drawable.ic_add_user_button_disabled;
        if (selectedUsers.contains(user)) {
            addButtonDrawableId = R.drawable.ic_add_user_button_enabled;
        }
        addUserHolder.getAddButton().setBackground(AppUtils.getDrawable(addButtonDrawableId));
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder) {
        AddUserViewHolder addUserHolder = (AddUserViewHolder) holder;
    }

    // Keeps only valid chat users other than the signed-in one
    @NonNull
    protected List<User> filterSelectable(List<User> list) {
        // A null list gives an empty list. For example, three results where one is the signed-in
        // user and one has qbValidUser 0 leave one user.
        List<User> userList = new ArrayList<>();
        if (list != null) {
            for (User user : list) {
                String currentIdentityId = SessionManager.getInstance().getIdentityId();
                if (user.getQbId() != null && user.getQbValidUser() != 0 && !user.getIdentityId().equals(currentIdentityId)) {
                    userList.add(user);
                }
            }
        }
        return userList;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Puts the saved selection back into the cache, which onDetach emptied when the old
        // instance left.
        if (savedInstanceState != null) {
            List<User> userList = savedInstanceState.getParcelableArrayList("USERS");
            if (userList != null) {
                selectedUsers.putAll(userList);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        selectedUsers = UserCache.getInstance();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // searchView comes from the superclass menu setup, so the hint is set only after super has
        // run.
        searchView.setQueryHint(getString(R.string.add_recipients));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_community_list, container, false);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Empties the selection when the fragment leaves its activity, so a later picker starts
        // with none.
        selectedUsers.clear();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Written under the same "USERS" key that onActivityCreated reads back.
        outState.putParcelableArrayList("USERS", (ArrayList<User>) selectedUsers.getUsers());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onSearchFinished(@NonNull Object results, @NonNull String q, int searchCount) {
        // Delegates to the List overload, which filters before the superclass gets the results.
        onSearchFinished((List<User>) results, q, searchCount);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Rebinds rows so add buttons match the selection, reloads the strip from the cache, and
        // hides the strip when it is empty.
        if (getAdapter() != null) {
            getAdapter().notifyDataSetChanged();
            if (selectedUsersAdapter != null) {
                selectedUsersAdapter.setUsers(selectedUsers.getUsers());
            }
            if (selectedUsersList != null && selectedUsersList.getAdapter().getItemCount() < 1) {
                selectedUsersList.setVisibility(View.GONE);
            }
        }
    }

    void showEmptyMessage() {
        Configuration config = AppUtils.getConfiguration();
        // Row count of the horizontal strip: 2 rows in portrait, 1 in landscape.
        int countPerLine = 2;
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            countPerLine = 1;
        }
        selectedUsersList.setLayoutManager(new StaggeredGridLayoutManager(countPerLine, StaggeredGridLayoutManager.HORIZONTAL));
        // The adapter starts from the cache's current users, including any restored from saved
        // state.
        selectedUsersAdapter = new SelectedUserAdapter(selectedUsers.getUsers(), new WeakReference<ViewClickCallback>(new SelectedUserClickListener(this)));
        selectedUsersList.setAdapter(selectedUsersAdapter);
    }

    @Override
    public void onViewClick(int position, View view) {
        int id = view.getId();
        if (id == R.id.add_user_button) {
            ImageView iv = (ImageView) view;
            // Position indexes the filtered results, which are the rows on screen.
            User user = (User) getResults().get(position);
            if (selectedUsers.contains(user)) {
                selectedUsers.remove(user);
                if (selectedUsersAdapter != null) {
                    selectedUsersAdapter.removeUser(user);
                }
                // Hides the strip once its last user is removed.
                if (selectedUsers.size() < 1) {
                    selectedUsersList.setVisibility(View.GONE);
                }
                setItemBackground(iv, R.drawable.ic_add_user_button_disabled);
            } else {
                selectedUsers.put(user);
                // Unlike the removal branch, selectedUsersAdapter is used without a null check, so
                // showEmptyMessage must have run first.
                selectedUsersAdapter.addUser(user);
                selectedUsersList.setVisibility(View.VISIBLE);
                setItemBackground(iv, R.drawable.ic_add_user_button_enabled);
            }
        } else {
            super.onViewClick(position, view);
        }
    }

    @Override
    public void onSearchFinished(@NonNull List results, @NonNull String q, int searchCount) {
        // Filtering here keeps the signed-in user and users who are not valid chat users out of
        // both the shown list and getResults.
        super.onSearchFinished(filterSelectable(results), q, searchCount);
    }

    private void setItemBackground(ImageView iv, int drawableId) {
        Drawable drawable = AppUtils.getDrawable(drawableId);
        iv.setBackground(drawable);
    }

    @Override
    protected EnhancedAsyncTaskLoader<List<User>> createLoader(String query, int skip, int limit) {
        // Each page is loaded by a LambdaSearchUsersTask, which receives the query together with
        // skip and limit for paging.
        return new LambdaSearchUsersTask(query, skip, limit);
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.community_user_item, parent, false);
        // The holder reports clicks to this fragment, so add_user_button taps reach onViewClick
        // above.
        return new AddUserViewHolder(v, new WeakReference<ViewClickCallback>(this));
    }

    /**
     * Handles clicks in the selected-users strip. It holds the fragment weakly and ignores clicks
     * once the fragment is gone.
     */
    static class SelectedUserClickListener implements ViewClickCallback {

        WeakReference<UserSearchFragment2> fragmentRef;

        SelectedUserClickListener(UserSearchFragment2 fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onViewClick(int position, View view) {
            if (fragmentRef.get() == null) {
                return;
            }
            UserSearchFragment2 fragment = fragmentRef.get();
            // Position indexes the strip's adapter, not the search results.
            User user = fragment.selectedUsersAdapter.getUser(position);
            int id = view.getId();

            if (id == R.id.iv_remove_selected_user) {
                fragment.selectedUsers.remove(user);
                fragment.selectedUsersAdapter.removeUser(user);
                // Rebinds the search rows so the removed user's add button shows the disabled
                // drawable again.
                if(fragment.getAdapter() != null) fragment.getAdapter().notifyDataSetChanged();
                if (fragment.selectedUsers.size() < 1) {
                    fragment.selectedUsersList.setVisibility(View.GONE);
                }
                fragment.selectedUsersAdapter.notifyDataSetChanged();
            } else if (id == R.id.tv_selected_user_name) {
                // Tapping a name opens a profile fragment for that user's identity id through
                // ActivityHost.
                Fragment f = CognitoJWTParser.newProfileFragment(user.getIdentityId());
                ActivityHost.showFragmentIn(fragment.getContext(), f, false);
            }
        }

    }
}
