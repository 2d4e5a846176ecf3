/*
 * Binds the home screen layout to BaseHomeFragment and wires its buttons. After the view is
 * created, onViewChanged stores btnMyVu and the carousel in base fields and looks up eight more
 * buttons, held only as locals. It attaches a click handler to each one present and finally calls
 * updateAvatar. Handlers either call base methods (openPointOfVu, openExplore, openMessages,
 * fireMyVuButton) or start other screens through KeyboardUtils and activity intent builders.
 * onCreate makes this fragment's notifier current around base creation, and onDestroyView clears
 * the two stored view fields.
 */
package com.synelix.vume.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.synelix.vume.R;
import com.synelix.vume.activity.FindPeopleActivity_;
import com.synelix.vume.activity.MyStatsActivity_;
import com.synelix.vume.activity.SettingsActivity_;
import com.synelix.vume.utils.KeyboardUtils;
import com.synelix.vume.views.avatar.AvatarView;
import com.synelix.vume.views.carousel.CarouselView;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class HomeFragment extends BaseHomeFragment implements HasViews, OnViewChangedListener {

  private View contentView;
  private final OnViewChangedNotifier onViewChangedNotifier = new OnViewChangedNotifier();

  public static Builder builder() {
    return new Builder();
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    View contentView = this.contentView;
    return contentView == null ? null : contentView.findViewById(id);
  }

  @Override
  public void onCreate(Bundle bundle) {
    // register this fragment for view binding while the base class is created
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier);
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    Bundle arguments = getArguments();
    if (arguments != null && arguments.containsKey("mBundle")) {
      arguments.getBundle("mBundle");
    }
    // Base creation runs with this fragment's notifier current; the previous one is restored right
    // after.
    super.onCreate(bundle);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
    contentView = super.onCreateView(inflater, group, bundle);
    // A view returned by the base class takes precedence; the layout is inflated only when the
    // base returns null.
    if (contentView == null) {
      contentView = inflater.inflate(R.layout.fragment_home, group, false);
    }
    return contentView;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    contentView = null;
    // Only the two base-class fields are cleared here. The other buttons are locals, reachable
    // only through the view tree.
    btnMyVu = null;
    carouselView = null;
  }

  @Override
  public void onViewCreated(View view, Bundle bundle) {
    super.onViewCreated(view, bundle);
    onViewChangedNotifier.notifyViewChanged(this);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    this.btnMyVu = hasViews.internalFindViewById(R.id.button_my_vu);
    carouselView = hasViews.internalFindViewById(R.id.live_carousel);
    View pointOfViewButton = hasViews.internalFindViewById(R.id.button_point_of_view);
    View exploreButton = hasViews.internalFindViewById(R.id.button_explore);
    View streamButton = hasViews.internalFindViewById(R.id.button_stream);
    View messagesButton = hasViews.internalFindViewById(R.id.button_messages);
    View activityButton = hasViews.internalFindViewById(R.id.button_activity);
    View findPeopleButton = hasViews.internalFindViewById(R.id.button_find_people);
    View statsButton = hasViews.internalFindViewById(R.id.button_stats);
    View settingsButton = hasViews.internalFindViewById(R.id.button_settings);
    // Every lookup is null-checked, so a layout without a given button leaves it without a
    // handler.
    if (pointOfViewButton != null) {
      pointOfViewButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          HomeFragment.this.openPointOfVu();
        }
      });
    }
    if (exploreButton != null) {
      exploreButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          HomeFragment.this.openExplore();
        }
      });
    }
    if (streamButton != null) {
      streamButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // getActivity is null while the fragment is detached, so a tap then does nothing.
          FragmentActivity activity = HomeFragment.this.getActivity();
          if (activity != null) {
            KeyboardUtils.openStream(activity, false);
          }
        }
      });
    }
    if (messagesButton != null) {
      messagesButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          HomeFragment.this.openMessages();
        }
      });
    }
    if (btnMyVu != null) {
      btnMyVu.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          HomeFragment.this.fireMyVuButton();
        }
      });
    }
    if (activityButton != null) {
      activityButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          KeyboardUtils.openActivityFeed(HomeFragment.this.getContext());
        }
      });
    }
    if (findPeopleButton != null) {
      findPeopleButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          FindPeopleActivity_.intent(HomeFragment.this.getContext()).start();
        }
      });
    }
    if (statsButton != null) {
      statsButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // NEW_TASK with CLEAR_TOP: if the stats screen is already in the task, the activities
          // above it are cleared and it is brought forward instead of a second copy being stacked.
          ActivityIntentBuilder intentBuilder = MyStatsActivity_.intentBuilder(HomeFragment.this.getContext());
          intentBuilder.flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
          intentBuilder.start();
        }
      });
    }
    if (settingsButton != null) {
      settingsButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // Uses the same flags as stats, but this builder is given the activity instead of the
          // context.
          ActivityIntentBuilder intentBuilder = SettingsActivity_.newBuilder(HomeFragment.this.getActivity());
          intentBuilder.flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
          intentBuilder.start();
        }
      });
    }
    // Runs once every lookup and handler has been set.
    updateAvatar();
  }

  public static class Builder extends FragmentBuilder<Builder, BaseHomeFragment> {
    @Override
    public BaseHomeFragment build() {
      HomeFragment fragment = new HomeFragment();
      // The arguments collected by the builder are attached before the fragment is returned, so
      // onCreate can read them.
      fragment.setArguments(args);
      return fragment;
    }
  }
}
