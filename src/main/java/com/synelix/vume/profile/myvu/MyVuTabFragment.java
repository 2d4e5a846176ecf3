/*
 * Builds the profile tabs fragment with its view. A builder puts the user id in the arguments,
 * onCreate copies it into userId, and onCreateView inflates the tab layout if ProfileTabsFragment
 * supplies no view. When the view is created, onViewChanged binds the two tab containers that
 * selectTab shows and hides, and onDestroyView clears them so they never point at a discarded
 * layout.
 */
package com.synelix.vume.profile.myvu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.synelix.vume.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MyVuTabFragment extends ProfileTabsFragment implements HasViews, OnViewChangedListener {
  private final OnViewChangedNotifier injector = new OnViewChangedNotifier();
  private View rootView;


  public static MyVuTabFragment.MyVuBuilder builder() {
    return new MyVuTabFragment.MyVuBuilder();
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    // Null until onCreateView sets rootView and again after onDestroyView, so binding outside that
    // window yields null containers.
    if (rootView == null) {
      return null;
    }
    return rootView.findViewById(id);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Registration goes to this fragment's injector, made current only around it; the prior
    // notifier returns after super.onCreate.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(injector);
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    Bundle args = getArguments();
    if (args != null) {
      if (args.containsKey("mBundle")) {
        args.getBundle("mBundle");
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
      rootView = inflater.inflate(R.layout.fragment_my_vu_tab, container, false);
    }
    return rootView;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    rootView = null;
    myVuContainer = null;
    myPostsContainer = null;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    injector.notifyViewChanged(this);
  }

  @Override
  public void onViewChanged(final HasViews view) {
    // ProfileTabsFragment.onResume looks these ids up and adds the two media fragments into them.
    myVuContainer = (view.internalFindViewById(R.id.media_container_my_vu));
    myPostsContainer = (view.internalFindViewById(R.id.media_container_my_posts));
  }

  public static class MyVuBuilder extends FragmentBuilder<MyVuBuilder, ProfileTabsFragment> {
    public MyVuBuilder setUserId(String value) {
      args.putString("mUserId", value);
      return this;
    }

    public ProfileTabsFragment build() {
      MyVuTabFragment f = new MyVuTabFragment();
      f.setArguments(args);
      return f;
    }
  }
}
