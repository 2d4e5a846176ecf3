/*
 * Binds ChangePrivacyDialog to the dialog_change_privacy layout using the AndroidAnnotations
 * notifier pattern. onCreate registers this fragment with its own notifier, and onViewCreated
 * triggers onViewChanged. onViewChanged wires the private, public and cancel buttons to
 * onPrivateSelected, onPublicSelected and dismiss. The builder creates this subclass with the
 * collected arguments but returns it as ChangePrivacyDialog.
 */
package com.synelix.vume.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.synelix.vume.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PrivacyDialogFragment extends ChangePrivacyDialog
		implements HasViews, OnViewChangedListener {
	private final OnViewChangedNotifier lifecycleDelegate;
	private View rootView;

	public static PrivacyDialogFragmentBuilder builder() {
		return new PrivacyDialogFragmentBuilder();
	}

	{
		lifecycleDelegate = new OnViewChangedNotifier();
	}

	@Override
	public <T extends View> T internalFindViewById(final int viewId) {
		// Null before onCreateView and after onDestroyView, so lookups made then find no views.
		return rootView == null ? null : (T) rootView.findViewById(viewId);
	}

	@Override
	public void onCreate(final Bundle bundle) {
		// The registration goes to lifecycleDelegate because it is the current notifier for the
		// duration of super.onCreate, after which the previous notifier is put back.
		final OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(lifecycleDelegate);
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		super.onCreate(bundle);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle bundle) {
		rootView = super.onCreateView(inflater, container, bundle);
		if (rootView == null) {
			// A view returned by super.onCreateView takes priority; the layout is inflated only
			// when super returns null.
			rootView = inflater.inflate(R.layout.dialog_change_privacy, container, false);
		}
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		rootView = null;
	}

	@Override
	public void onViewCreated(final View view, final Bundle bundle) {
		super.onViewCreated(view, bundle);
		lifecycleDelegate.notifyViewChanged(this);
	}

	@Override
	public void onViewChanged(HasViews finder) {
		View btnPrivate = finder.internalFindViewById(R.id.btn_private);
		View btnPublic = finder.internalFindViewById(R.id.btn_public);
		View btnCancel = finder.internalFindViewById(R.id.btn_cancel);

		// Each button is optional, and a missing one is simply left without a listener.
		if (btnPrivate != null) {
			btnPrivate.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					onPrivateSelected();
				}
			});
		}

		if (btnPublic != null) {
			btnPublic.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					onPublicSelected();
				}
			});
		}

		if (btnCancel != null) {
			btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					dismiss();
				}
			});
		}
	}

	public static class PrivacyDialogFragmentBuilder
			extends org.androidannotations.api.builder.FragmentBuilder<PrivacyDialogFragmentBuilder, ChangePrivacyDialog> {
		@Override
		public ChangePrivacyDialog build() {
			final PrivacyDialogFragment fragment = new PrivacyDialogFragment();
			fragment.setArguments(args);
			return fragment;
		}
	}
}
