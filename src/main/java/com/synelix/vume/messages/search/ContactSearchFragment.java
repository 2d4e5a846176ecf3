/*
 * Runs the contact search of UserSearchFragment with its work split across threads and its views
 * bound after creation. onCreate registers this fragment on its own view notifier. onViewCreated
 * fires that notifier, which calls onViewChanged to find the RecyclerView and then setupList.
 * setupList ends in loadUsers, which this class moves to a background thread. The database read
 * there calls refresh and then filterResults, and each of these is posted back to the main thread
 * before the adapter is touched. Remote searches also run in the background and hand their results
 * to showUsers on the main thread.
 */
package com.synelix.vume.messages.search;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.synelix.vume.R;
import com.synelix.vume.models.user.User;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import java.util.List;

public final class ContactSearchFragment extends UserSearchFragment implements HasViews, OnViewChangedListener {

			private View rootView;

		public static Builder newBuilder(){
		return new Builder();
		}

		public static class Builder extends  FragmentBuilder<Builder, UserSearchFragment>{

						@Override
						public UserSearchFragment build(){
						// Builds this subclass, typed as UserSearchFragment, and attaches the
						// arguments the builder collected.
						ContactSearchFragment fragment = new ContactSearchFragment();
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

				// Shows the users on the main thread
				@Override
				void showUsers(List<User> users){
				// Reached from searchRemote on a background thread, so the adapter update is
				// posted to the main thread with no delay; the caller returns before the list
				// changes.
				UiThreadExecutor.runTask("",new Runnable() {
						@Override
						public void run(){
						ContactSearchFragment.super.showUsers(users);
						}

				}

						, 0L);
				}

				// Loads the users off the main thread
				@Override
				void loadUsers(){
				BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L,"") {
					@Override
					public void execute(){
					try {
					// Runs the private-dialog query off the main thread; the refresh it ends with
					// goes through the overridden refresh, which hops back to the main thread.
					ContactSearchFragment.super.loadUsers();
					}
					catch (Throwable e){
					// A failure is handed to the default uncaught-exception handler on the worker
					// thread, so it is reported as uncaught rather than lost inside the executor.
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
					}
					}
			});
			}

				// Searches remotely off the main thread
				@Override
				void searchRemote(String search){
				BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L,"") {
					@Override
					public void execute(){
					try {
					// Cancels any earlier search task and blocks this worker thread on the new
					// one; showUsers then posts the result to the main thread.
					ContactSearchFragment.super.searchRemote(search);
					}
					catch (Throwable e){
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
					}
					}
			});
			}

				@Override
				public void onCreate(Bundle savedInstanceState){
				// Route view-change notifications to this fragment while the superclass initialises
				OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.viewBinder);
				// Registers with viewBinder, which the line above made current; the previous
				// notifier is restored once super.onCreate returns, so later registrations go to
				// whichever notifier was current before.
				OnViewChangedNotifier.registerOnViewChangedListener(this);
				super.onCreate(savedInstanceState);
				OnViewChangedNotifier.replaceNotifier(previousNotifier);
				}

		@Override
		public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){
		View originalView = super.onCreateView(inflater, container, savedInstanceState);
		if (originalView == null) {
		// Falls back to inflating fragment_dialogs when the superclass supplies no view; it is not
		// attached to the container because the fragment manager adds the returned view itself.
		this.rootView = inflater.inflate(R.layout.fragment_dialogs, container, false);
		} else {
		this.rootView = originalView;
		}
		return rootView;
		}

		@Override
		public void onDestroyView(){
		super.onDestroyView();
		// Clearing the root makes internalFindViewById return null and drops references to the
		// destroyed views; the next onViewChanged binds fresh ones.
		this.rootView = null;
		this.recyclerView = null;
		}

		@Override
		public void onViewCreated(View view,Bundle savedInstanceState){
		super.onViewCreated(view, savedInstanceState);
		// Runs onViewChanged now that the view exists; this assigns recyclerView and starts
		// setupList.
		this.viewBinder.notifyViewChanged(this);
		}

		/**
		 * Initialised at construction, so it already exists when onCreate makes it the current
		 * notifier.
		 */
		private final OnViewChangedNotifier viewBinder=new OnViewChangedNotifier();

				// Refreshes on the main thread
				@Override
				public void refresh(){
				// refresh is called from loadUsers on the background thread; posting keeps the
				// getActivity check and the filtering on the main thread.
				UiThreadExecutor.runTask("",new Runnable() {
						@Override
						public void run(){
						ContactSearchFragment.super.refresh();
						}

				}

						, 0L);
				}

				@Override
				public void onViewChanged(HasViews finder){
				// Must be assigned before setupList, which sets the layout manager and adapter on
				// it.
				this.recyclerView = ((RecyclerView) finder.internalFindViewById(R.id.messages_users_list_recycler_view));
				ProgressBar loadingProgressbar = ((ProgressBar) finder.internalFindViewById(R.id.loading_progressbar));
				TextView searchErrorLabel = ((TextView) finder.internalFindViewById(R.id.search_error_label));
				setupList();
				}

				// Filters on the main thread
				@Override
				void filterResults(String search2){
				// Runs on the main thread because the filter replaces the adapter's groups; a null
				// or empty search2 keeps every room whose opponent is stored locally.
				UiThreadExecutor.runTask("",new Runnable() {
						@Override
						public void run(){
						ContactSearchFragment.super.filterResults(search2);
						}

				}

						, 0L);
				}

}
