/*
 * A concrete subclass of MediaListFragment that binds the list's recycler, progress bar and
 * empty-message views after the view is created, then calls setupRecyclerView. onDestroyView
 * clears the same views. Instances are made through the nested Builder, reached by the static
 * showEmptyMessage method.
 */
package com.synelix.vume.fragments.watch;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.synelix.vume.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MediaSearchFragment extends MediaListFragment implements HasViews, OnViewChangedListener {
  private View contentView;

  private final OnViewChangedNotifier injector = new OnViewChangedNotifier();

  @Override
  public <T extends View> T internalFindViewById(int id) {
    // Returns null outside the view's lifetime, so bound fields stay null then.
    return contentView == null ? null : (T) contentView.findViewById(id);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(injector);
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    Bundle arguments = getArguments();
    if (arguments != null && arguments.containsKey("mBundle")) {
      // The nested bundle is read but its value is discarded.
      arguments.getBundle("mBundle");
    }
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Unlike the edit fragment, there is no fallback inflation here, so the base must return the
    // view itself.
    contentView = super.onCreateView(inflater, container, savedInstanceState);
    return contentView;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    contentView = null;
    recyclerView = null;
    progressBar = null;
    emptyMessageView = null;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    injector.notifyViewChanged(this);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    recyclerView = hasViews.internalFindViewById(R.id.search_content);
    progressBar = hasViews.internalFindViewById(R.id.loading_progressbar);
    emptyMessageView = hasViews.internalFindViewById(R.id.search_error_label);
    // The recycler is set up only after all three views are assigned.
    setupRecyclerView();
  }

  /**
   * Despite its name, this method only returns a new Builder and displays nothing.
   */
  public static Builder showEmptyMessage() {
    return new Builder();
  }

  public static class Builder extends FragmentBuilder<Builder, MediaListFragment> {

    @Override
    public MediaListFragment build() {
      // Returns a MediaSearchFragment typed as MediaListFragment, carrying the builder's
      // arguments.
      MediaSearchFragment f = new MediaSearchFragment();
      f.setArguments(args);
      return f;
    }
  }
}
