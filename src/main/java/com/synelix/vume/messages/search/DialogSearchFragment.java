/*
 * Adds thread handling and view binding to DialogListFragment. After the view is created, the
 * notifier installed in onCreate calls onViewChanged, which finds the RecyclerView and runs
 * setupList. The load that setupList starts runs on a background thread, while refresh and
 * filterDialogs are posted to the main thread. A load therefore takes three hops: the database
 * read in the background, refresh on the main thread, and a second post for the filter that fills
 * the adapter.
 */
package com.synelix.vume.messages.search;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.synelix.vume.R;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DialogSearchFragment extends DialogListFragment implements HasViews, OnViewChangedListener {

			private View rootView;

		public static Builder newBuilder(){
		return new Builder();
		}

		public static class Builder extends  FragmentBuilder<Builder, DialogListFragment>{

						@Override
						public DialogListFragment build(){
						// Builds this subclass, typed as DialogListFragment, and attaches the
						// builder's arguments.
						DialogSearchFragment fragment = new DialogSearchFragment();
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

				// Loads the dialogs off the main thread
				@Override
				void loadDialogs(){
				BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
					@Override
					public void execute(){
					try {
					// Reads the group dialogs off the main thread; the refresh it ends with is
					// posted back by the override below.
					DialogSearchFragment.super.loadDialogs();
					}
					catch (Throwable e){
					// Reports the failure through the default uncaught-exception handler instead
					// of losing it in the executor.
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
					}
					}
				});
				}

				@Override
				public void onCreate(Bundle savedInstanceState){
				// Route view-change notifications to this fragment while the superclass initialises
				OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.viewBinder);
				// Registers on viewBinder, made current just above; restoring the previous
				// notifier after super.onCreate keeps later registrations away from this one.
				OnViewChangedNotifier.registerOnViewChangedListener(this);
				super.onCreate(savedInstanceState);
				OnViewChangedNotifier.replaceNotifier(previousNotifier);
				}

		@Override
		public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){
		View originalView = super.onCreateView(inflater, container, savedInstanceState);
		if (originalView == null) {
		// Inflated only when the superclass returns no view; the fragment manager attaches it.
		this.rootView = inflater.inflate(R.layout.fragment_dialogs, container, false);
		} else {
		this.rootView = originalView;
		}
		return rootView;
		}

		@Override
		public void onDestroyView(){
		super.onDestroyView();
		this.rootView = null;
		// Released with the view; internalFindViewById returns null until a new root is created.
		this.recyclerView = null;
		}

		@Override
		public void onViewCreated(View view,Bundle savedInstanceState){
		super.onViewCreated(view, savedInstanceState);
		this.viewBinder.notifyViewChanged(this);
		}

		/**
		 * Created at construction, before onCreate installs it.
		 */
		private final OnViewChangedNotifier viewBinder=new OnViewChangedNotifier();

				// Refreshes on the main thread
				@Override
				public void refresh(){
				UiThreadExecutor.runTask("", new Runnable() {
						@Override
						public void run(){
						DialogSearchFragment.super.refresh();
						}
				}, 0L);
				}

				// Filters on the main thread
				@Override
				public void filterDialogs(String searchText){
				// Callers get an asynchronous filter: the adapter updates on the main thread after
				// this method has returned.
				UiThreadExecutor.runTask("", new Runnable() {
						@Override
						public void run(){
						DialogSearchFragment.super.filterDialogs(searchText);
						}
				}, 0L);
				}

				@Override
				public void onViewChanged(HasViews finder){
				this.recyclerView = ((RecyclerView) finder.internalFindViewById(R.id.messages_users_list_recycler_view));
				// recyclerView is assigned first because setupList configures it.
				setupList();
				}

}
