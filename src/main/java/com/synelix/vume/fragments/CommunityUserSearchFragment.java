/*
 * Subclass of UserSearchFragment2 that wires its views by lookup rather than by hand. In onCreate
 * it makes its own notifier current and registers itself, then puts the previous notifier back
 * once super.onCreate has run. onCreateView inflates the layout and keeps the root. onViewCreated
 * then fires the notifier, which calls onViewChanged. That method looks up the four views through
 * internalFindViewById and builds both lists. onDestroyView drops every view reference so the
 * fragment holds no dead views.
 */
package com.synelix.vume.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.synelix.vume.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CommunityUserSearchFragment extends UserSearchFragment2 implements HasViews, OnViewChangedListener {
  /**
   * Holds the listener registered in onCreate and is fired once per new view from onViewCreated.
   */
  @NonNull
  private final OnViewChangedNotifier presenter = new OnViewChangedNotifier();

  /**
   * Set in onCreateView and nulled in onDestroyView, so view lookups return null outside that
   * window.
   */
  @Nullable
  private View rootView;

  @NonNull
  public static CommunityUserSearchFragmentBuilder newBuilder() {
    return new CommunityUserSearchFragmentBuilder();
  }

  @SuppressWarnings("unchecked")
  @Nullable
  @Override
  public <T extends View> T internalFindViewById(@IdRes int id) {
    // Returns null before onCreateView or after onDestroyView instead of throwing.
    return rootView == null ? null : (T) rootView.findViewById(id);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Replacing first makes the registration on the next line land in this fragment's notifier,
    // and the restore at the end keeps later registrations out of it.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(presenter);
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    Bundle bundle = getArguments();
    if (bundle != null && bundle.containsKey("mBundle"))  {
      bundle.getBundle("mBundle");
    }
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Same layout the superclass inflates; keeping the root is what lets internalFindViewById
    // resolve ids.
    rootView = inflater.inflate(R.layout.fragment_community_list, container, false);
    return rootView;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    rootView = null;

    // Clearing these fields stops a fragment that outlives its view from holding the destroyed
    // hierarchy.
    recyclerView = null;
    progressBar = null;
    emptyMessageView = null;
    selectedUsersList = null;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Runs after the superclass setup, and triggers onViewChanged with this fragment as the
    // finder.
    presenter.notifyViewChanged(this);
  }

  @Override
  public void onViewChanged(final HasViews finder) {
    recyclerView = finder.internalFindViewById(R.id.search_content);
    progressBar = finder.internalFindViewById(R.id.loading_progressbar);
    emptyMessageView = finder.internalFindViewById(R.id.search_error_label);
    selectedUsersList = finder.internalFindViewById(R.id.rv_selected_users);

    // The fields must be assigned first, because showEmptyMessage uses selectedUsersList to build
    // the selected-users strip.
    setupRecyclerView();
    showEmptyMessage();
  }

  public static class CommunityUserSearchFragmentBuilder extends FragmentBuilder<CommunityUserSearchFragmentBuilder, UserSearchFragment2> {
    @NonNull
    @Override
    public UserSearchFragment2 build() {
      // The declared return type is UserSearchFragment2, but the instance is this subclass, so the
      // lookups above take place.
      CommunityUserSearchFragment fragment = new CommunityUserSearchFragment();
      fragment.setArguments(args);
      return fragment;
    }
  }
}
