/*
 * Runs one search at a time: typing or submitting in the toolbar's search field calls search,
 * which trims the text, drops the running loader, clears the list and, for a non-blank query,
 * starts a loader from createLoader for the first page. Its result comes back through
 * onLoadComplete, is ignored unless it belongs to the current loader, and then replaces the
 * results and refreshes the adapter and empty message. The query is saved across recreation and
 * searched again by setupRecyclerView, which a subclass must call after binding its views.
 */
package com.synelix.vume.fragments;

import android.os.Bundle;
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
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.synelix.vume.R;
import com.synelix.vume.network.lambdas.callback.LambdaSearchCallback;
import com.synelix.vume.network.lambdas.tasks.EnhancedAsyncTaskLoader;
import com.synelix.vume.utils.AppConfig;
import com.synelix.vume.utils.KeyboardUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A search screen: the toolbar's search field gives the query, the loader a subclass makes for it
 * finds the results, and they fill one list. An empty query shows nothing; a query that finds
 * nothing shows the empty message.
 */
public abstract class BaseSearchFragment extends BaseFragment
        implements Loader.OnLoadCompleteListener<Object>, LambdaSearchCallback<Object> {

    private static final String STATE_QUERY = "query";

    protected RecyclerView recyclerView;
    protected ProgressBar progressBar;
    protected TextView emptyMessageView;
    protected SearchView searchView;

    /**
     * Backing list of SearchAdapter; it is cleared and refilled in place, and getResults hands out
     * this same list.
     */
    private final List<Object> results = new ArrayList<>();
    private SearchAdapter adapter;
    @Nullable
    private EnhancedAsyncTaskLoader<Object> loader;
    private String query = "";
    /**
     * Counts started searches and is passed to onSearchFinished as searchCount.
     */
    private int requestCode;

    /** The loader that finds one page of results for the query. */
    protected abstract EnhancedAsyncTaskLoader<? extends List<?>> createLoader(String query, int startPosition, int pageSize);

    protected abstract RecyclerView.ViewHolder createViewHolder(ViewGroup parent);

    protected abstract void bindItem(RecyclerView.ViewHolder holder, Object item);

    /** Runs for every row before its item is bound. */
    protected void bindItem(RecyclerView.ViewHolder holder) {
    }

    protected LinearLayoutManager getLayoutManager() {
        return new LinearLayoutManager(getContext());
    }

    protected void onHolderRecycled(RecyclerView.ViewHolder holder) {
    }

    protected String getEmptyMessage() {
        return getString(R.string.media_search_nothing_found);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (savedInstanceState != null) {
            query = savedInstanceState.getString(STATE_QUERY, "");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search, container, false);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.menu_main, menu);
        MenuItem item = menu.findItem(R.id.action_search);
        searchView = (SearchView) item.getActionView();
        // The field is opened at once and its text restored before the listener is set, so
        // restoring it starts no search by itself.
        item.expandActionView();
        searchView.setQuery(query, false);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String text) {
                KeyboardUtils.hideKeyboard(searchView);
                search(text);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String text) {
                // Every keystroke searches; because search returns early for unchanged trimmed
                // text while a loader is set, a submit after typing usually restarts nothing.
                search(text);
                return true;
            }
        });
        super.onCreateOptionsMenu(menu, inflater);
    }

    /** Binds the list to the results; a query kept from before recreation is searched again. */
    protected void setupRecyclerView() {
        recyclerView.setLayoutManager(getLayoutManager());
        adapter = new SearchAdapter();
        recyclerView.setAdapter(adapter);
        // Clearing the query first makes search see the kept text as new, so it starts a load even
        // if that text equals the current query.
        String last = query;
        query = "";
        search(last);
    }

    /** Starts a search, dropping the one running; a blank query clears the list. */
    public void search(@Nullable String text) {
        String trimmed = text == null ? "" : text.trim();
        // Example: typing "cat " after "cat" trims to the same query and keeps the current loader
        // and its results.
        if (trimmed.equals(query) && loader != null) {
            return;
        }
        query = trimmed;
        // Stopping first and clearing the list means the screen never shows results of an earlier
        // query while the new one loads.
        stopLoader();
        results.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (emptyMessageView != null) {
            emptyMessageView.setVisibility(View.GONE);
        }
        // A blank query ends here with an empty list, no spinner, no empty message and loader left
        // null.
        if (query.isEmpty()) {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            return;
        }
        requestCode++;
        onSearchStarted();
        // The double cast through a wildcard lets a loader of any list type be stored as a loader
        // of Object; onSearchFinished later treats the data as a List.
        @SuppressWarnings("unchecked")
        EnhancedAsyncTaskLoader<Object> next = (EnhancedAsyncTaskLoader<Object>) (EnhancedAsyncTaskLoader<?>)
                createLoader(query, 0, AppConfig.getInstance().getPageSize());
        loader = next;
        next.registerListener(0, this);
        next.startLoading();
    }

    @Override
    public void onLoadComplete(@NonNull Loader<Object> finished, @Nullable Object data) {
        // A result of a search that was replaced, or one arriving after the view is gone, is dropped.
        if (finished != loader || getView() == null) {
            return;
        }
        // A null result is shown as an empty list, which brings up the empty message.
        onSearchFinished(data == null ? new ArrayList<>() : data, query, requestCode);
    }

    @Override
    public void onSearchStarted() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /** The results of search number searchCount, a list. */
    @Override
    public void onSearchFinished(@NonNull Object results, @NonNull String q, int searchCount) {
        // Data that is not a List fails this cast with a ClassCastException.
        onSearchFinished((List) results, q, searchCount);
    }

    public void onSearchFinished(@NonNull List results, @NonNull String q, int searchCount) {
        this.results.clear();
        this.results.addAll(results);
        // Unlike search, this uses adapter, progressBar and emptyMessageView without null checks,
        // so the views must be bound and setupRecyclerView called first.
        adapter.notifyDataSetChanged();
        progressBar.setVisibility(View.GONE);
        if (this.results.isEmpty()) {
            emptyMessageView.setText(getEmptyMessage());
            emptyMessageView.setVisibility(View.VISIBLE);
        } else {
            emptyMessageView.setVisibility(View.GONE);
        }
    }

    public RecyclerView.Adapter getAdapter() {
        return adapter;
    }

    public List<Object> getResults() {
        return results;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_QUERY, query);
    }

    @Override
    public void onDestroyView() {
        // Stopping the loader together with the view keeps a late result from touching views that
        // are gone.
        stopLoader();
        super.onDestroyView();
    }

    private void stopLoader() {
        if (loader != null) {
            // Unregistering first means a load finishing during cancellation can no longer reach
            // onLoadComplete.
            loader.unregisterListener(this);
            loader.cancelLoad();
            loader.reset();
            loader = null;
        }
    }

    private class SearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return BaseSearchFragment.this.createViewHolder(parent);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindItem(holder);
            bindItem(holder, results.get(position));
        }

        @Override
        public int getItemCount() {
            return results.size();
        }

        @Override
        public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
            onHolderRecycled(holder);
        }
    }
}
