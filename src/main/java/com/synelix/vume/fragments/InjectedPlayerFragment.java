/*
 * PlayerFragment subclass that reads its video and referral id from fragment arguments, inflates
 * the player layout and binds its views by id once the view exists. During super.onCreate,
 * onCreate swaps in its own OnViewChangedNotifier, so the listener it registers attaches to this
 * fragment's notifier. onViewCreated later fires that notifier, which runs onViewChanged.
 * onViewChanged sets progressBar and playerView, wires the overlay click to the watch activity's
 * control toggle and resolves the content uri. Builder writes arguments under the same keys that
 * onCreate reads.
 */
package com.synelix.vume.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentActivity;

import com.google.android.exoplayer2.ui.PlayerView;
import com.synelix.vume.R;
import com.synelix.vume.activity.WatchActivity;
import com.synelix.vume.models.media.Video;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class InjectedPlayerFragment extends PlayerFragment
implements HasViews, OnViewChangedListener {
  private final OnViewChangedNotifier viewBinder = new OnViewChangedNotifier();

  public static Builder builder() {
    return new Builder();
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    this.progressBar = hasViews.internalFindViewById(R.id.progress_bar);
    this.playerView = hasViews.internalFindViewById(R.id.playerView);
    View view = hasViews.internalFindViewById(R.id.exo_overlay);
    if (view != null) {
      view.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          FragmentActivity activity = getActivity();
          if (activity instanceof WatchActivity) {
            ((WatchActivity)activity).toggleControls();
          }
        }
      });
    }
    // Runs only after the views are bound and after onCreate has set video; the uri it computes is
    // what initializePlayer later loads when the fragment resumes.
    this.resolveContentUri();
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    // Lookups go through rootView, which is set in onCreateView and cleared in onDestroyView, so
    // any call outside that window returns null.
    final View view = this.rootView;
    if (view == null) {
      return null;
    }
    return view.findViewById(id);
  }

  @Override
  public void onCreate(Bundle bundle) {
    // replaceNotifier returns the notifier that was current, and it is restored at the end, so
    // this fragment's notifier is active only for the length of its own creation.
    final OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewBinder);
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    final Bundle arguments = this.getArguments();
    if(arguments != null) {
      if(arguments.containsKey("mBundle")) {
        arguments.getBundle("mBundle");
      }
      if(arguments.containsKey("video")) {
        // The key matches the one Builder.setVideo writes, so a fragment built without a video
        // leaves the field null.
        this.video = (Video) arguments.getParcelable("video");
      }
      if(arguments.containsKey("isOffline")) {
        arguments.getBoolean("isOffline");
      }
      if(arguments.containsKey("referralId")) {
        this.referralId = arguments.getString("referralId");
      }
    }
    super.onCreate(bundle);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  private View rootView;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // A view returned by the superclass is used as is; the player layout is inflated only when the
    // superclass returns null.
    rootView = super.onCreateView(inflater, container, savedInstanceState);
    if(rootView == null){
      rootView = inflater.inflate(R.layout.fragment_video_player, container, false);
    }
    return  rootView;

  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Clearing the view fields after super lets the view tree be released while the fragment
    // instance lives on, and makes internalFindViewById return null until the next onCreateView.
    rootView = null;
    progressBar = null;
    playerView = null;

  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Passes this fragment as the HasViews source, so onViewChanged binds views only after
    // rootView has been set.
    viewBinder.notifyViewChanged(this);
  }

  public static class Builder extends FragmentBuilder<Builder, PlayerFragment> {
    @Override
    public PlayerFragment build() {
      // The builder's argument bundle is attached directly; keys the builder never set are simply
      // skipped by the containsKey checks in onCreate.
      final InjectedPlayerFragment fragment = new InjectedPlayerFragment();
      fragment.setArguments(this.args);
      return fragment;
    }

    public Builder setVideo(Video video) {
      this.args.putParcelable("video",video);
      return this;
    }
    public Builder setOffline(boolean offline) {
      this.args.putBoolean("isOffline",offline);
      return this;
    }
    public Builder setReferralId(String referralId) {
      this.args.putString("referralId",referralId);
      return this;
    }
  }
}
