package com.synelix.vume.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.synelix.vume.R;

import i.a.a.e.a_2;
import i.a.a.e.b_2;
import i.a.a.e.c_2;

/**
 * Binds the private, public and cancel buttons of the privacy dialog once the view exists.
 */
public final class PrivacyDialogFragment extends ChangePrivacyDialog
		implements a_2, b_2 {
	private final c_2 lifecycleDelegate;
	private View rootView;

	public static PrivacyDialogFragmentBuilder builder() {
		return new PrivacyDialogFragmentBuilder();
	}

	{
		lifecycleDelegate = new c_2();
	}

	@Override
	public <T extends View> T a(final int viewId) {
		return rootView == null ? null : (T) rootView.findViewById(viewId);
	}

	@Override
	public void onCreate(final Bundle bundle) {
		// The delegate is active only during super.onCreate and the earlier one is restored after.
		final c_2 previousDelegate = c_2.a(lifecycleDelegate);
		c_2.a((b_2) this);
		super.onCreate(bundle);
		c_2.a(previousDelegate);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle bundle) {
		rootView = super.onCreateView(inflater, container, bundle);
		if (rootView == null) {
			// The layout is inflated here only when the superclass returned no view.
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
		lifecycleDelegate.a((a_2) this);
	}

	/**
	 * Each button is optional; a missing id just leaves that action unbound.
	 */
	@Override
	public void a(a_2 finder) {
		View btnPrivate = finder.a(R.id.btn_private);
		View btnPublic = finder.a(R.id.btn_public);
		View btnCancel = finder.a(R.id.btn_cancel);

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
					// Cancel closes the dialog without picking either privacy option.
					dismiss();
				}
			});
		}
	}

	public static class PrivacyDialogFragmentBuilder
			extends i.a.a.c.c_2<PrivacyDialogFragmentBuilder, ChangePrivacyDialog> {
		@Override
		public ChangePrivacyDialog a() {
			final PrivacyDialogFragment fragment = new PrivacyDialogFragment();
			fragment.setArguments(a);
			return fragment;
		}
	}
}
