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

import i.a.a.e.a_2;
import i.a.a.e.b_2;
import i.a.a.e.c_2;

/**
 * Views are found and wired by the delegate only after the view exists, so the base class fields
 * are null before onViewCreated and after onDestroyView.
 */
public final class CountrySearchDialog extends CountryPickerDialog
		implements a_2, b_2 {
	private final c_2 lifecycleDelegate;
	private View rootView;

	public static CountrySearchDialogBuilder builder() {
		return new CountrySearchDialogBuilder();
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
		// The delegate is swapped in just for the super.onCreate call and the previous one is
		// restored afterwards, so nested fragments each see their own.
		final c_2 previousDelegate = c_2.a(lifecycleDelegate);
		c_2.a((b_2) this);
		super.onCreate(bundle);
		c_2.a(previousDelegate);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle bundle) {
		// The layout is only inflated here if the superclass did not return a view.
		rootView = super.onCreateView(inflater, container, bundle);
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.dialog_list_search, container, false);
		}
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		rootView = null;
		// Views are cleared so the fragment holds no view tree after it is destroyed; it is wired
		// again on the next onViewCreated.
		searchInput = null;
		countryList = null;
		cancelButton = null;
	}

	@Override
	public void onViewCreated(final View view, final Bundle bundle) {
		super.onViewCreated(view, bundle);
		lifecycleDelegate.a((a_2) this);
	}

	@Override
	public void a(a_2 finder) {
		searchInput = finder.a(R.id.search_input);
		countryList = finder.a(R.id.dialog_list);
		cancelButton = finder.a(R.id.dialog_cancel_action);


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


		// The same search view is looked up again, so the watcher filters on every edit.
		final TextView searchField = finder.a(R.id.search_input);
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
		// Must run after countryList is bound, because it sets the adapter on it.
		populateCountries();
	}

	/**
	 * Hands the builder's stored arguments to the new fragment.
	 */
	public static class CountrySearchDialogBuilder
			extends i.a.a.c.c_2<CountrySearchDialogBuilder, CountryPickerDialog> {
		@Override
		public CountryPickerDialog a() {
			final CountrySearchDialog fragment = new CountrySearchDialog();
			fragment.setArguments(a);
			return fragment;
        }
	}
}
