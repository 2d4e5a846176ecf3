/*
 * Runs each search as a restartable Loader under one fixed id. The SearchView listener calls
 * search on every keystroke and on submit. search ignores a trimmed query equal to the current
 * one, and onCreateLoader builds the search task from the query carried in the loader's arguments.
 * onLoadFinished refills the users list the adapter shares and derives the followed ids from each
 * user's follow flag. The FollowLoader created in onCreate is handed to the adapter for the follow
 * buttons and released in onDestroy.
 */
package com.synelix.vume.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.synelix.vume.R;
import com.synelix.vume.adapters.WatchableFindPeopleAdapter;
import com.synelix.vume.callbacks.ViewClickCallback;
import com.synelix.vume.chat2.FollowLoader;
import com.synelix.vume.models.user.User;
import com.synelix.vume.network.lambdas.tasks.LambdaSearchUsersWithFollowersTask;
import com.synelix.vume.utils.AppConfig;
import com.synelix.vume.utils.KeyboardUtils;

import org.androidannotations.api.builder.FragmentBuilder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Find people: the toolbar's search field looks users up by name (Vu-Me_cs_gateway), each result
 * marked with whether the signed-in user follows them, and each row can be followed or unfollowed;
 * tapping a row opens that profile.
 */
public class SearchFragment2 extends BaseFragment implements ViewClickCallback, LoaderManager.LoaderCallbacks<List<User>> {

    /**
     * One fixed id, so destroyLoader and restartLoader in search always act on the same single
     * search.
     */
    private static final int SEARCH_LOADER_ID = 40;
    private static final String ARG_QUERY = "query";

    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private TextView emptyLabel;
    /**
     * The same list object is given to the adapter and is only cleared and refilled in place,
     * never reassigned.
     */
    private final List<User> users = new ArrayList<>();
    private WatchableFindPeopleAdapter adapter;
    private FollowLoader followLoader;
    /**
     * The last trimmed query that was searched; because it starts empty, a blank first query
     * returns early in search.
     */
    private String query = "";

    public static Builder newBuilder() {
        return new Builder();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Created here, before onCreateView passes it to the adapter.
        followLoader = new FollowLoader(LoaderManager.getInstance(this));
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_search, container, false);
        recyclerView = root.findViewById(R.id.search_content);
        progressBar = root.findViewById(R.id.loading_progressbar);
        emptyLabel = root.findViewById(R.id.search_error_label);
        // The fragment is passed to the adapter through a WeakReference as its row-click callback.
        adapter = new WatchableFindPeopleAdapter(users, new WeakReference<ViewClickCallback>(this), followLoader);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        followLoader.release();
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        // Clears the existing items first, so the inflated menu replaces them rather than adding
        // to them.
        menu.clear();
        inflater.inflate(R.menu.menu_main, menu);
        MenuItem item = menu.findItem(R.id.action_search);
        final SearchView searchView = (SearchView) item.getActionView();
        // Expanded at once so the search field is open when the screen appears; setQuery with
        // false restores the last query without submitting it.
        item.expandActionView();
        searchView.setQuery(query, false);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String text) {
                // On submit, onQueryTextChange has usually already searched the same text, so
                // search returns early and only the keyboard hiding has an effect.
                KeyboardUtils.hideKeyboard(searchView);
                search(text);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String text) {
                search(text);
                return true;
            }
        });
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * A blank query clears the list; any other replaces the running search.
     */
    public void search(@Nullable String text) {
        // Example: "  ann " trims to "ann"; if the last search was "ann", the call returns before
        // touching the loader, so typing trailing spaces does not restart it.
        String trimmed = text == null ? "" : text.trim();
        if (TextUtils.equals(trimmed, query)) {
            return;
        }
        query = trimmed;
        // The running search is dropped first, so results for an older query cannot arrive after
        // the list is cleared or a new query starts.
        LoaderManager.getInstance(this).destroyLoader(SEARCH_LOADER_ID);
        if (query.isEmpty()) {
            users.clear();
            adapter.notifyDataSetChanged();
            progressBar.setVisibility(View.GONE);
            emptyLabel.setVisibility(View.GONE);
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        emptyLabel.setVisibility(View.GONE);
        Bundle args = new Bundle();
        args.putString(ARG_QUERY, query);
        // Because the args are new, restartLoader makes onCreateLoader build a fresh task for this
        // query even though the id is reused.
        LoaderManager.getInstance(this).restartLoader(SEARCH_LOADER_ID, args, this);
    }

    @NonNull
    @Override
    public Loader<List<User>> onCreateLoader(int id, @Nullable Bundle args) {
        // The query comes from the loader's args, so the task matches the query the loader was
        // restarted with.
        String text = args == null ? "" : args.getString(ARG_QUERY, "");
        // Asks for a single page sized by AppConfig; this fragment never requests a further page.
        return new LambdaSearchUsersWithFollowersTask(text, null, 0, AppConfig.getInstance().getPageSize());
    }

    @Override
    public void onLoadFinished(@NonNull Loader<List<User>> loader, List<User> data) {
        progressBar.setVisibility(View.GONE);
        users.clear();
        List<String> followedIds = new ArrayList<>();
        // Null data counts as no results: the list stays empty and the nothing-found label shows.
        if (data != null) {
            users.addAll(data);
            for (User user : data) {
                // Boolean.TRUE.equals treats a null flag as not followed, where unboxing a null
                // would throw.
                if (Boolean.TRUE.equals(user.isInFollowList())) {
                    followedIds.add(user.getIdentityId());
                }
            }
        }
        // The followed ids are rebuilt from the results on every load, so follow state from an
        // earlier query does not carry over.
        adapter.setFollowedIds(followedIds);
        adapter.notifyDataSetChanged();
        emptyLabel.setText(R.string.media_search_nothing_found);
        emptyLabel.setVisibility(users.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<List<User>> loader) {
    }

    /**
     * A tap on a row opens that user's profile.
     */
    @Override
    public void onViewClick(int position, View v) {
        // Guards against a position that went stale after the list changed and against a fragment
        // that is no longer attached.
        if (position >= 0 && position < users.size() && getContext() != null) {
            KeyboardUtils.openUserProfile(getContext(), users.get(position).getIdentityId());
        }
    }

    public static class Builder extends FragmentBuilder<Builder, SearchFragment2> {
        @Override
        public SearchFragment2 build() {
            SearchFragment2 fragment = new SearchFragment2();
            fragment.setArguments(args);
            return fragment;
        }
    }
}
