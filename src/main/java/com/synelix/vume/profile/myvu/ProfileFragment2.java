/*
 * Binds a user profile screen on top of ProfileFragment, covering its arguments, view references
 * and click handlers. The builder puts the user identity id into the arguments. onCreate copies
 * that id into userIdentityId before super.onCreate, and getScreenName appends it so each user
 * gets a distinct screen name. After the view is created, the notifier installed in onCreate calls
 * onViewChanged. That method looks up each header view, attaches handlers only to views that
 * exist, and finally calls setupContent. onDestroyView clears every field that onViewChanged set.
 */
package com.synelix.vume.profile.myvu;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.synelix.vume.R;
import com.synelix.vume.utils.AppUtils;
import com.synelix.vume.views.avatar.AvatarView;
import com.synelix.vume.views.tablayout.VuMeTabLayout;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ProfileFragment2 extends ProfileFragment implements HasViews, OnViewChangedListener {

			private View rootView;

		public static Builder newBuilder(){
		return new Builder();
		}

		public static class Builder extends  FragmentBuilder<Builder, ProfileFragment>{

						public Builder setUserIdentityId(String userIdentityId){
						// Same key that onCreate and getScreenName read.
						args.putString("mUserIdentityId", userIdentityId);
						return this;
						}

						@Override
						public ProfileFragment build(){
						// Builds this subclass, typed as ProfileFragment, with the collected
						// arguments.
						ProfileFragment2 fragment = new ProfileFragment2();
						fragment.setArguments(args);
						return fragment;
						}

		}

		/** One screen per user, so two users' profiles are two screens in a stack. **/
				@Override
				public String getScreenName(){
				Bundle args = getArguments();
				// Example: id "u1" gives the superclass name followed by ":u1"; with no arguments
				// the concatenation yields ":null".
				return super.getScreenName() + ":" + (args != null ? args.getString("mUserIdentityId") : null);
				}

		 /** Looks up a view in the inflated root; null while no root view exists. **/
					@Override
					public <T extends View>T internalFindViewById(int id){
					if (rootView == null) {
					return null;
					}
					return (T) rootView.findViewById(id);
					}


				@Override
				public void onCreate(Bundle savedInstanceState){
				// Route view-change notifications to this fragment while the superclass initialises
				OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.viewBinder);
				// Registers on viewBinder, made current just above; the previous notifier is
				// restored after super.onCreate so later registrations are unaffected.
				OnViewChangedNotifier.registerOnViewChangedListener(this);
				Bundle optionalArgs = getArguments();
				if (optionalArgs != null) {
				if (optionalArgs.containsKey("mBundle")) {
				optionalArgs.getBundle("mBundle");
				}
				if (optionalArgs.containsKey("mUserIdentityId")) {
				// Set before super.onCreate so it is in place when the superclass runs; without
				// arguments or the key it stays as it was.
				this.userIdentityId = optionalArgs.getString("mUserIdentityId");
				}
				}
				super.onCreate(savedInstanceState);
				OnViewChangedNotifier.replaceNotifier(previousNotifier);
				}

		@Override
		public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){
		View originalView = super.onCreateView(inflater, container, savedInstanceState);
		if (originalView == null) {
		// Inflated from fragment_my_vu only when the superclass returns no view.
		this.rootView = inflater.inflate(R.layout.fragment_my_vu, container, false);
		} else {
		this.rootView = originalView;
		}
		return rootView;
		}

		@Override
		public void onDestroyView(){
		super.onDestroyView();
		// Clears the root and each view field bound in onViewChanged, so lookups return null and
		// no destroyed view is kept.
		this.rootView = null;
		this.appBar = null;
		this.swipeRefresh = null;
		this.backgroundImage = null;
		this.backgroundPlaceholder = null;
		this.avatarView = null;
		this.bottomPanel = null;
		this.usernameText = null;
		this.locationText = null;
		this.bioText = null;
		this.bioToggle = null;
		this.statsDivider = null;
		this.followingCountText = null;
		this.followersCountText = null;
		this.infoContainer = null;
		this.editProfileButton = null;
		this.editProfileDivider = null;
		this.messageContainer = null;
		this.messageButton = null;
		this.messageProgress = null;
		this.followButton = null;
		this.savedListDivider = null;
		this.tabLayout = null;
		this.proBadge = null;
		}

		@Override
		public void onViewCreated(View view,Bundle savedInstanceState){
		super.onViewCreated(view, savedInstanceState);
		// Triggers onViewChanged now that the root exists.
		this.viewBinder.notifyViewChanged(this);
		}

		/**
		 * Created at construction, before onCreate installs it.
		 */
		private final OnViewChangedNotifier viewBinder=new OnViewChangedNotifier();

		@Override
		public void onViewChanged(HasViews finder){
		// Lookups return null for ids missing from the layout; each handler below checks for that
		// before attaching.
		this.appBar = ((AppBarLayout) finder.internalFindViewById(R.id.profile_header_appbar_layout));
		this.swipeRefresh = ((SwipeRefreshLayout) finder.internalFindViewById(R.id.swipe_refresh_myvu));
		this.backgroundImage = ((ImageView) finder.internalFindViewById(R.id.cover_photo_image));
		this.backgroundPlaceholder = ((LinearLayout) finder.internalFindViewById(R.id.no_cover_image_text));
		this.avatarView = ((AvatarView) finder.internalFindViewById(R.id.user_profile_picture));
		this.bottomPanel = ((LinearLayout) finder.internalFindViewById(R.id.add_avatar_container));
		this.usernameText = ((TextView) finder.internalFindViewById(R.id.profile_name));
		this.locationText = ((TextView) finder.internalFindViewById(R.id.profile_place));
		this.bioText = ((TextView) finder.internalFindViewById(R.id.user_description));
		this.bioToggle = ((ImageView) finder.internalFindViewById(R.id.user_description_extend));
		this.statsDivider = ((View) finder.internalFindViewById(R.id.specs_container));
		this.followingCountText = ((TextView) finder.internalFindViewById(R.id.user_following_count));
		this.followersCountText = ((TextView) finder.internalFindViewById(R.id.user_followers_count));
		this.infoContainer = ((LinearLayout) finder.internalFindViewById(R.id.profile_actions_container));
		this.editProfileButton = ((Button) finder.internalFindViewById(R.id.edit_profile_button));
		this.editProfileDivider = ((View) finder.internalFindViewById(R.id.edit_profile_button_space));
		this.messageContainer = ((LinearLayout) finder.internalFindViewById(R.id.other_vu_action_buttons));
		this.messageButton = ((Button) finder.internalFindViewById(R.id.message_button));
		this.messageProgress = ((View) finder.internalFindViewById(R.id.message_button_progress));
		this.followButton = ((TextView) finder.internalFindViewById(R.id.follow_button));
		finder.internalFindViewById(R.id.divider);
		this.savedListDivider = ((View) finder.internalFindViewById(R.id.my_gallery_container));
		this.tabLayout = ((VuMeTabLayout) finder.internalFindViewById(R.id.my_vu_tabs));
		this.proBadge = ((TextView) finder.internalFindViewById(R.id.proLabel));
		View view_profileActionsShare = ((View) finder.internalFindViewById(R.id.profile_share));
		View view_infoBioContainer = ((View) finder.internalFindViewById(R.id.description_container));
		View view_userFollowing = ((View) finder.internalFindViewById(R.id.user_following));
		View view_userFollowers = ((View) finder.internalFindViewById(R.id.user_followers));
		View view_profileActionsMore = ((View) finder.internalFindViewById(R.id.profile_more_button));
		// The share action calls shareProfile.
		if (view_profileActionsShare!=null) {
		view_profileActionsShare.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View view){
		ProfileFragment2.this.shareProfile();
		}

		});
		}
		// The description container and the bio text both call toggleBio, so a tap on either
		// toggles it.
		if (view_infoBioContainer!=null) {
		view_infoBioContainer.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View view){
		ProfileFragment2.this.toggleBio();
		}

		});
		}
		if (bioText!=null) {
		bioText.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View view){
		ProfileFragment2.this.toggleBio();
		}

		});
		}
		// The following and followers areas open their respective lists.
		if (view_userFollowing!=null) {
		view_userFollowing.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View view){
		ProfileFragment2.this.openFollowingList();
		}

		});
		}
		if (view_userFollowers!=null) {
		view_userFollowers.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View view){
		ProfileFragment2.this.openFollowersList();
		}

		});
		}
		// The follow button calls toggleFollow.
		if (followButton!=null) {
		followButton.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View view){
		ProfileFragment2.this.toggleFollow();
		}

		});
		}
		if (view_profileActionsMore!=null) {
		view_profileActionsMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view){
				// Opens the bottom sheet only while the host activity is alive; the sheet is built
				// for userIdentityId as read in onCreate and shown through the child fragment
				// manager.
				if (AppUtils.isActivityAlive(((Activity) getActivity()))) {
					BoundOtherVuBottomSheet.OtherVuBottomSheetBuilder bottomSheetBuilder = BoundOtherVuBottomSheet.newBuilder();
					bottomSheetBuilder.setUserId(userIdentityId);
					OtherVuBottomSheet androidBottomSheetDialog = bottomSheetBuilder.build();
					androidBottomSheetDialog.show(getChildFragmentManager(), androidBottomSheetDialog.getTag());
				}
			}
		});
		}
		// The edit button calls openEditProfile and the message button calls openMessageDialog.
		if (editProfileButton!=null) {
		editProfileButton.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View view){
		ProfileFragment2.this.openEditProfile();
		}

		});
		}
		if (messageButton!=null) {
		messageButton.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View view){
		ProfileFragment2.this.openMessageDialog();
		}

		});
		}
		// bottomPanel and avatarView both call openMyFollowers.
		if (bottomPanel!=null) {
		bottomPanel.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View view){
		ProfileFragment2.this.openMyFollowers();
		}

		});
		}
		if (avatarView!=null) {
		avatarView.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View view){
		ProfileFragment2.this.openMyFollowers();
		}

		});
		}
		// backgroundPlaceholder and backgroundImage both call openMyFollowing.
		if (backgroundPlaceholder!=null) {
		backgroundPlaceholder.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View view){
		ProfileFragment2.this.openMyFollowing();
		}

		});
		}
		if (backgroundImage!=null) {
		backgroundImage.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View view){
		ProfileFragment2.this.openMyFollowing();
		}

		});
		}
		// Called last, after every field is bound and every handler attached.
		setupContent();
		}

}
