/*
 * Builds and wires a gallery carousel fragment on top of MyGalleryCarouselFragment. A builder
 * stores the user identity id in the arguments, onCreate copies it into mediaKey and restores the
 * page offset, and onCreateView inflates the carousel layout when the superclass supplies no view.
 * Once the view exists, onViewCreated fires this fragment's own OnViewChangedNotifier, which calls
 * onViewChanged to look up the title, container and list views and hook up the see-all button
 * before initViews runs. onDestroyView clears every bound view so none outlives its layout.
 */
package com.synelix.vume.profile.myvu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.synelix.vume.R;
import com.synelix.vume.views.StatefulLayout;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class GalleryCarouselFragment extends MyGalleryCarouselFragment implements HasViews, OnViewChangedListener {
  private final OnViewChangedNotifier injector = new OnViewChangedNotifier();
  private View rootView;


  public static GalleryCarouselFragment.GalleryBuilder builder() {
    return new GalleryCarouselFragment.GalleryBuilder();
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    // Before onCreateView and after onDestroyView there is no root, so lookups return null instead
    // of searching a stale view.
    if (rootView == null) {
      return null;
    }
    return rootView.findViewById(id);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The static notifier is swapped for this fragment's own injector only while registering, so
    // the listener lands on injector; the previous notifier is put back after super.onCreate.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(injector);
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    Bundle args = getArguments();
    if (args != null) {
      if (args.containsKey("mBundle")) {
        args.getBundle("mBundle");
      }
      if (args.containsKey("mUserIdentityId")) {
        mediaKey = args.getString("mUserIdentityId");
      }
    }
    if (savedInstanceState != null) {
      // Restores the page offset that onSaveInstanceState wrote under "page", before
      // super.onCreate runs.
      pageOffset = savedInstanceState.getInt("page");
    }
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    rootView = super.onCreateView(inflater, container, savedInstanceState);
    if (rootView == null) {
      rootView = inflater.inflate(R.layout.fragment_gallery_carousel, container, false);
    }
    return rootView;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    rootView = null;
    mContainer = null;
    mCarouselTitle = null;
    mRecyclerView = null;
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putInt("page", pageOffset);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    injector.notifyViewChanged(this);
  }

  @Override
  public void onViewChanged(final HasViews view) {
    mContainer = ((StatefulLayout)view.internalFindViewById(R.id.stateful_container));
    mCarouselTitle = ((TextView)view.internalFindViewById(R.id.gallery_carousel_title));
    mRecyclerView = ((RecyclerView)view.internalFindViewById(R.id.gallery_carousel_recycler_view));
    View seeAllButton;
    seeAllButton = view.internalFindViewById(R.id.gallery_carousel_button_see_all);
    // The see-all click is wired only if the layout holds that button, and a tap calls
    // requestGallery.
    if (seeAllButton != null) {
      seeAllButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          GalleryCarouselFragment.this.requestGallery();
        }
      });
    }
    initViews();
  }

  public static class GalleryBuilder extends FragmentBuilder<GalleryBuilder, MyGalleryCarouselFragment> {
    public GalleryBuilder setUserIdentityId(String value) {
      args.putString("mUserIdentityId", value);
      return this;
    }

    /**
     * Any key not set through the builder is absent from the arguments, so onCreate leaves that
     * field unchanged.
     */
    public MyGalleryCarouselFragment build() {
      GalleryCarouselFragment f = new GalleryCarouselFragment();
      f.setArguments(args);
      return f;
    }
  }
}
