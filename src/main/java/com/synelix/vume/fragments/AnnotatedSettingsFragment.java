/*
 * Lists the settings as plain text rows in the order of ITEMS and turns a tap into an action: most
 * rows start another screen, open a link or open the language fragment, while video quality and Up
 * are handed to the VisibilityCallback. The callback is either set by the host through setListener
 * or picked up from the activity in onAttach, and with none those actions do nothing. Log out asks
 * SettingsActivity to show its dialog.
 */
package com.synelix.vume.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.util.CognitoJWTParser;
import com.synelix.vume.R;
import com.synelix.vume.activity.BlacklistActivity_;
import com.synelix.vume.activity.SettingsActivity;
import com.synelix.vume.activity.SubscriptionActivity_;
import com.synelix.vume.listeners.VisibilityCallback;
import com.synelix.vume.utils.KeyboardUtils;
import com.synelix.vume.utils.actionbar.ToolbarUtils;

import org.androidannotations.api.builder.FragmentBuilder;

/**
 * The settings menu SettingsActivity hosts. Video quality goes through the listener's onShow,
 * Up through its onUpdate; coming back to the menu hides the keyboard through its onHide.
 */
public class AnnotatedSettingsFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * Row order: onCreateView turns these string ids into titles and onItemClick maps a tapped
     * position back to its id, so reordering here moves both a title and its action.
     */
    private static final int[] ITEMS = {R.string.settings_video_quality, R.string.blacklist,
            R.string.settings_language, R.string.settings_terms, R.string.settings_privacy_policy,
            R.string.settings_subscription, R.string.confirm_log_out_title};

    @Nullable
    private VisibilityCallback listener;

    public static Builder builder() {
        return new Builder();
    }

    public void setListener(@Nullable VisibilityCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // After recreation the activity does not set the listener again; it is the host itself.
        if (listener == null && context instanceof VisibilityCallback) {
            listener = (VisibilityCallback) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onOptionsItemSelected to receive the toolbar's Up item.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        // Titles are resolved each time the view is created, from the current resources.
        String[] titles = new String[ITEMS.length];
        for (int i = 0; i < ITEMS.length; i++) {
            titles[i] = getString(ITEMS[i]);
        }
        ListView list = view.findViewById(R.id.settings_list);
        list.setAdapter(new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener(this);
        ToolbarUtils.setupActionBar((AppCompatActivity) requireActivity(), (Toolbar) view.findViewById(R.id.toolbar),
                true, getString(R.string.label_settings));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (listener != null) {
            // Runs each time the fragment resumes, such as when coming back from another screen,
            // so the keyboard is hidden whenever the menu shows again.
            listener.onHide();
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Up is consumed only when a listener is there to handle it; otherwise the default
        // handling runs.
        if (item.getItemId() == android.R.id.home && listener != null) {
            listener.onUpdate();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The last branch catches every row not matched above, which in ITEMS is only log out, and
        // it acts only when the host is SettingsActivity.
        int item = ITEMS[position];
        Context context = requireContext();
        // Without a listener the video quality row does nothing.
        if (item == R.string.settings_video_quality) {
            if (listener != null) {
                listener.onShow();
            }
        } else if (item == R.string.blacklist) {
            BlacklistActivity_.intentBuilder(context).start();
        } else if (item == R.string.settings_language) {
            CognitoJWTParser.replaceFragment(requireFragmentManager(), LanguagesFragment.newBuilder().build(), getId(), true);
        } else if (item == R.string.settings_terms) {
            KeyboardUtils.openUrl(context, getString(R.string.settings_terms_url));
        } else if (item == R.string.settings_privacy_policy) {
            KeyboardUtils.openUrl(context, getString(R.string.settings_privacy_policy_url));
        } else if (item == R.string.settings_subscription) {
            startActivity(new Intent(context, SubscriptionActivity_.class));
        } else if (requireActivity() instanceof SettingsActivity) {
            ((SettingsActivity) requireActivity()).showLogOutDialog();
        }
    }

    public static class Builder extends FragmentBuilder<Builder, AnnotatedSettingsFragment> {

        @Override
        public AnnotatedSettingsFragment build() {
            // The arguments gathered by the FragmentBuilder become the fragment's arguments.
            AnnotatedSettingsFragment fragment = new AnnotatedSettingsFragment();
            fragment.setArguments(args);
            return fragment;
        }
    }
}
