/*
 * Binds the views and arguments of SavedMediaListFragment. The builder stores a user identity id
 * in the arguments. onCreate copies it into mediaKey and restores pageOffset from saved state
 * before super.onCreate runs, so the superclass starts with both. After the view is created, the
 * notifier calls onViewChanged, which binds the container, title and RecyclerView, wires the
 * see-all button to requestGallery and then calls initViews. pageOffset is written back under
 * "page" whenever state is saved.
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

public final class GalleryCarouselFragment2 extends SavedMediaListFragment implements HasViews, OnViewChangedListener {

			private View rootView;

		public static Builder newBuilder(){
		return new Builder();
		}

		public static class Builder extends  FragmentBuilder<Builder, SavedMediaListFragment>{

						public Builder setUserIdentityId(String userIdentityId){
						// Stored under the same key that onCreate reads back.
						args.putString("mUserIdentityId", userIdentityId);
						return this;
						}

						@Override
						public SavedMediaListFragment build(){
						// Builds this subclass, typed as SavedMediaListFragment, with the
						// collected arguments.
						GalleryCarouselFragment2 fragment = new GalleryCarouselFragment2();
						fragment.setArguments(args);
						return fragment;
						}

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
				// restored after super.onCreate.
				OnViewChangedNotifier.registerOnViewChangedListener(this);
				Bundle optionalArgs = getArguments();
				// With no arguments, or without the key, mediaKey keeps its prior value.
				if (optionalArgs != null) {
				if (optionalArgs.containsKey("mBundle")) {
				optionalArgs.getBundle("mBundle");
				}
				if (optionalArgs.containsKey("mUserIdentityId")) {
				this.mediaKey = optionalArgs.getString("mUserIdentityId");
				}
				}
				if (savedInstanceState!=null) {
				// getInt returns 0 when the key is absent, so a saved state without "page" sets
				// pageOffset to 0.
				this.pageOffset = savedInstanceState.getInt("page");
				}
				super.onCreate(savedInstanceState);
				OnViewChangedNotifier.replaceNotifier(previousNotifier);
				}

		@Override
		public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){
		View originalView = super.onCreateView(inflater, container, savedInstanceState);
		if (originalView == null) {
		// Falls back to fragment_gallery_carousel when the superclass returns no view.
		this.rootView = inflater.inflate(R.layout.fragment_gallery_carousel, container, false);
		} else {
		this.rootView = originalView;
		}
		return rootView;
		}

		@Override
		public void onDestroyView(){
		super.onDestroyView();
		// Every view bound in onViewChanged is cleared here so none outlives the view.
		this.rootView = null;
		this.mContainer = null;
		this.mCarouselTitle = null;
		this.mRecyclerView = null;
		}

			@Override
			public void onSaveInstanceState(Bundle savedInstanceState){
			super.onSaveInstanceState(savedInstanceState);
			// Mirrors the read in onCreate: an offset of 3 saved here comes back as 3 when the
			// fragment is recreated.
			savedInstanceState.putInt("page", this.pageOffset);
			}

		@Override
		public void onViewCreated(View view,Bundle savedInstanceState){
		super.onViewCreated(view, savedInstanceState);
		this.viewBinder.notifyViewChanged(this);
		}

		/**
		 * Created at construction, before onCreate makes it the current notifier.
		 */
		private final OnViewChangedNotifier viewBinder=new OnViewChangedNotifier();

		@Override
		public void onViewChanged(HasViews finder){
		this.mContainer = ((StatefulLayout) finder.internalFindViewById(R.id.stateful_container));
		this.mCarouselTitle = ((TextView) finder.internalFindViewById(R.id.gallery_carousel_title));
		this.mRecyclerView = ((RecyclerView) finder.internalFindViewById(R.id.gallery_carousel_recycler_view));
		View view_galleryCarouselSeeAll = ((View) finder.internalFindViewById(R.id.gallery_carousel_button_see_all));
		// With no such view in the layout, no handler is attached.
		if (view_galleryCarouselSeeAll!=null) {
		view_galleryCarouselSeeAll.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View view){
		GalleryCarouselFragment2.this.requestGallery();
		}

		});
		}
		// Runs after all three fields are bound, so initViews can use them.
		initViews();
		}

}
