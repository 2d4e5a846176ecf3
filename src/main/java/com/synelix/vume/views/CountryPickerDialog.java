/*
 * Shows the device's ISO country list by localized display name, narrows it as text is typed, and
 * reports the chosen name and its two-letter code to an OnCountrySelectedListener. A subclass
 * fills in the view fields before populateCountries or filterCountries runs. The name list and
 * code map are built once and reused when the view is recreated. Each exit path goes through
 * dismissDialog, which cancels the dialog and notifies the listener once before dropping it.
 */
package com.synelix.vume.views;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.tracing.Trace;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

@Instrumented
public class CountryPickerDialog extends DialogFragment
		implements Filter.FilterListener, TraceFieldInterface {
	public interface OnCountrySelectedListener {
		void onCountrySelected(String countryName, String countryCode);

		void onDismissed(boolean canceled);
	}

	private ArrayList<String> countryNames;
	private Map<String, String> countryCodes;

	protected EditText searchInput;
	protected ListView countryList;
	protected Button cancelButton;

	private ArrayAdapter<String> adapter;

	private OnCountrySelectedListener listener;


	/**
	 * Passes this as the FilterListener, so onFilterComplete receives the match count once the
	 * adapter's filter finishes.
	 */
	protected void filterCountries(TextView textView) {
		String searchText = textView.getText().toString();

		adapter.getFilter().filter(searchText, this);
	}

	void selectCountry(int pos) {

		String title = adapter.getItem(pos);
		if (listener != null && null != title) {
			listener.onCountrySelected(title, countryCodes.get(title));
		}
		dismissDialog(false);
	}

	void onCancelClicked() {
		dismissDialog(false);
	}

	/**
	 * Names come from Locale.getDisplayCountry in the default locale. An empty name is skipped,
	 * and a repeated name keeps its first code, so each list entry maps to exactly one code.
	 */
	protected void populateCountries() {
		if (countryNames == null) {
			countryCodes = new HashMap<>();
			countryNames = new ArrayList<>();

			String[] isoCountryCodes = Locale.getISOCountries();

			for (String code : isoCountryCodes) {
				Locale locale = new Locale("", code);
				String name = locale.getDisplayCountry();
				if (name.length() > 0 && !countryNames.contains(name)) {
					countryCodes.put(name, code);
					countryNames.add(name);
				}
			}

			Collections.sort(countryNames, String.CASE_INSENSITIVE_ORDER);
		}

		// The adapter is rebuilt on every call because countryList belongs to the current view,
		// while the lists behind it are reused.
		adapter = new ArrayAdapter<>(
				getActivity(),
				android.R.layout.simple_list_item_1,
				countryNames);

		countryList.setAdapter(adapter);
		countryList.setTextFilterEnabled(true);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		dismissDialog(false);
	}

	@Override
	public void onFilterComplete(int count) {
		if (count > 0) {
			return;
		}
		// No name matched: treat the input as an ISO country code
		String searchText = searchInput.getText().toString().toUpperCase();
		// For example, in an English locale "gb" matches no name, is upper-cased to "GB", and the
		// list is refiltered to the name mapped to GB. That second filter call passes no listener,
		// so it does not re-enter this method.
		if (countryCodes.containsValue(searchText)) {
			for (Map.Entry<String, String> map : countryCodes.entrySet()) {
				if (searchText.equals(map.getValue())) {
					adapter.getFilter().filter(map.getKey());
				}
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		dismissDialog(true);
	}

	public void setListener(OnCountrySelectedListener listener) {
		this.listener = listener;
	}

	/**
	 * Clearing the listener after onDismissed means later calls, such as onCancel after
	 * dialog.cancel() or onPause, notify no one. onPause passes true and the other paths pass
	 * false.
	 */
	private void dismissDialog(boolean isSilently) {
		final Dialog dialog = getDialog();
		if (null != dialog) {
			dialog.cancel();
		}

		if (null != this.listener) {
			this.listener.onDismissed(isSilently);
			this.listener = null;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void _nr_setTrace(Trace trace) {
	}
}
