/*
 * Builds the concrete media list fragment for a profile tab. Its builder stores the media type and
 * user id in the arguments, onCreate copies them into mediaType and userId, and onCreateView falls
 * back to inflating the media recycler layout. After the view is created, this fragment's own
 * OnViewChangedNotifier calls onViewChanged, which binds the refresh layout, stateful container,
 * both lists and the placeholder, then calls renderSections. onDestroyView drops those references
 * again.
 */
package com.synelix.vume.profile.myvu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.synelix.vume.R;
import com.synelix.vume.views.StatefulLayout;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MediaRecyclerFragment extends MediaSectionFragment implements HasViews, OnViewChangedListener {
  private final OnViewChangedNotifier injector = new OnViewChangedNotifier();
  private View rootView;


  public static MediaRecyclerFragment.MediaRecyclerBuilder builder() {
    return new MediaRecyclerFragment.MediaRecyclerBuilder();
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    // Returns null while no view is attached, so binding before onCreateView or after
    // onDestroyView yields null fields.
    if (rootView == null) {
      return null;
    }
    return rootView.findViewById(id);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The injector is made current only for the registration call, so onViewChanged is reached
    // through this fragment's notifier; the earlier notifier is restored once super.onCreate
    // returns.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(injector);
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    Bundle args = getArguments();
    if (args != null) {
      if (args.containsKey("mBundle")) {
        args.getBundle("mBundle");
      }
      if (args.containsKey("mType")) {
        // A missing type leaves mediaType at its default 0, which MediaSectionFragment sends down
        // the section-loading path.
        mediaType = args.getInt("mType");
      }
      if (args.containsKey("mUserId")) {
        userId = args.getString("mUserId");
      }
    }
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    rootView = super.onCreateView(inflater, container, savedInstanceState);
    if (rootView == null) {
      rootView = inflater.inflate(R.layout.fragment_media_recyclerview, container, false);
    }
    return rootView;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    rootView = null;
    refreshLayout = null;
    statefulLayout = null;
    recyclerView = null;
    secondRecyclerView = null;
    placeholderView = null;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    injector.notifyViewChanged(this);
  }

  @Override
  public void onViewChanged(final HasViews view) {
    refreshLayout = ((SwipeRefreshLayout)view.internalFindViewById(R.id.swipe_refresh_mediarecyclerview));
    statefulLayout = ((StatefulLayout)view.internalFindViewById(R.id.stateful_container));
    recyclerView = ((RecyclerView)view.internalFindViewById(R.id.media_recycler_view));
    // The right-hand list may be absent from the layout; MediaSectionFragment checks
    // secondRecyclerView for null before using it.
    secondRecyclerView = ((RecyclerView)view.internalFindViewById(R.id.media_recycler_view_right));
    placeholderView = (view.internalFindViewById(R.id.mediaPlaceholder));
    // renderSections runs only after all five views are looked up, so it sees the bound fields.
    renderSections();
  }

  public static class MediaRecyclerBuilder extends FragmentBuilder<MediaRecyclerBuilder, MediaSectionFragment> {
    public MediaRecyclerBuilder setType(int value) {
      args.putInt("mType", value);
      return this;
    }

    public MediaRecyclerBuilder setUserId(String value) {
      args.putString("mUserId", value);
      return this;
    }

    /**
     * The result is typed as MediaSectionFragment, which is how ProfileTabsFragment stores it.
     */
    public MediaSectionFragment build() {
      MediaRecyclerFragment f = new MediaRecyclerFragment();
      f.setArguments(args);
      return f;
    }
  }
}
