/*
 * Binds CountryPickerDialog to the dialog_list_search layout through the AndroidAnnotations
 * view-change notifier. onCreate registers this fragment with its own notifier, and onCreateView
 * inflates the layout. onViewCreated then fires onViewChanged, which looks up the search field,
 * list and cancel button, wires their listeners and fills the list. The builder creates this
 * subclass with the collected arguments but returns it as the base type.
 */
package com.synelix.vume.views;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.synelix.vume.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CountrySearchDialog extends CountryPickerDialog
		implements HasViews, OnViewChangedListener {
	private final OnViewChangedNotifier lifecycleDelegate;
	private View rootView;

	public static CountrySearchDialogBuilder builder() {
		return new CountrySearchDialogBuilder();
	}

	{
		lifecycleDelegate = new OnViewChangedNotifier();
	}

	@Override
	public <T extends View> T internalFindViewById(final int viewId) {
		// Returns null before onCreateView and after onDestroyView, which the null checks in
		// onViewChanged tolerate.
		return rootView == null ? null : (T) rootView.findViewById(viewId);
	}

	@Override
	public void onCreate(final Bundle bundle) {
		// replaceNotifier swaps the shared current notifier, so the registration below lands on
		// lifecycleDelegate. Restoring the previous one after super.onCreate leaves the notifier
		// of other components untouched.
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
			rootView = inflater.inflate(R.layout.dialog_list_search, container, false);
		}
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The view fields are cleared so the destroyed hierarchy is not held, and onViewChanged
		// assigns them again for the next view.
		rootView = null;
		searchInput = null;
		countryList = null;
		cancelButton = null;
	}

	@Override
	public void onViewCreated(final View view, final Bundle bundle) {
		super.onViewCreated(view, bundle);
		lifecycleDelegate.notifyViewChanged(this);
	}

	@Override
	public void onViewChanged(HasViews finder) {
		searchInput = finder.internalFindViewById(R.id.search_input);
		countryList = finder.internalFindViewById(R.id.dialog_list);
		cancelButton = finder.internalFindViewById(R.id.dialog_cancel_action);


		if (cancelButton != null) {
			cancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View view) {
					onCancelClicked();
				}
			});
		}

		if (countryList != null) {
			countryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(final AdapterView<?> adapterView, final View view, final int i, final long l) {
					selectCountry(i);
				}
			});
		}


		// The search input is looked up again as a TextView so the watcher can hand it to
		// filterCountries after each edit.
		final TextView searchField = finder.internalFindViewById(R.id.search_input);
		if (searchField != null) {
			searchField.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(final CharSequence charSequence, final int i, final int i1, final int i2) {
				}


				@Override
				public void onTextChanged(final CharSequence charSequence, final int i, final int i1, final int i2) {
				}

				@Override
				public void afterTextChanged(final Editable editable) {
					filterCountries(searchField);
				}
			});
		}
		// Runs last because populateCountries sets the adapter on countryList without a null
		// check, so the layout must provide dialog_list.
		populateCountries();
	}

	public static class CountrySearchDialogBuilder
			extends org.androidannotations.api.builder.FragmentBuilder<CountrySearchDialogBuilder, CountryPickerDialog> {
		@Override
		public CountryPickerDialog build() {
			final CountrySearchDialog fragment = new CountrySearchDialog();
			fragment.setArguments(args);
			return fragment;
        }
	}
}
