/*
 * Makes the dialog container screen concrete: onCreate unpacks DialogParameters from the arguments
 * and enables an options menu, and the view notifier then calls onViewChanged once the view
 * exists. onViewChanged adds the message-list child and the messaging-bar child, each only if its
 * container is still empty, both built from those parameters, and then sets the window to resize
 * for the soft keyboard. The builder is how callers supply the parameters.
 */
package com.synelix.vume.attachments;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.util.CognitoJWTParser;
import com.synelix.vume.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DialogHostFragment extends DialogContainerFragment implements HasViews, OnViewChangedListener {

    /**
     * Argument key shared by the builder, which writes the parameters, and onCreate, which reads
     * them.
     */
    static final String ARG_PARAMS = "dialogParameters";

    private View rootView;

    private final OnViewChangedNotifier viewBinder = new OnViewChangedNotifier();

    public static DialogHostFragmentBuilder builder() {
        return new DialogHostFragmentBuilder();
    }

    /**
     * Returns null outside the window between onCreateView and onDestroyView.
     */
    @Override
    public <T extends View> T internalFindViewById(int id) {
        View view = rootView;
        return view == null ? null : view.findViewById(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewBinder);
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey("mBundle")) {
                args.getBundle("mBundle");
            }
            if (args.containsKey(ARG_PARAMS)) {
                // When the key is absent, dialogParams keeps its current value, and onViewChanged
                // then dereferences it.
                dialogParams = (DialogParameters) args.getSerializable(ARG_PARAMS);
            }
        }
        // Registration happens while viewBinder is still the current notifier, so onViewCreated's
        // notifyViewChanged reaches this fragment.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Needed so the fragment manager calls onCreateOptionsMenu below.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_dialog, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps the view returned by DialogContainerFragment so internalFindViewById can search
        // it.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewBinder.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        Activity activity = getActivity();
        // Nothing is attached without a host activity or with an empty title, because the title is
        // passed to both children as their dialog id.
        if (activity == null || TextUtils.isEmpty(dialogParams.title)) {
            return;
        }
        // The empty-container check keeps a second list from being added when the view is
        // recreated and the child fragment manager already holds one.
        if (getChildFragmentManager().findFragmentById(R.id.dialog_messages_container) == null) {
            CognitoJWTParser.replaceFragment(getChildFragmentManager(), ChatDialogMessagesFragment.builder().withDialogId(dialogParams.title).build(), R.id.dialog_messages_container, false);
        }
        if (getChildFragmentManager().findFragmentById(R.id.dialog_messaging_bar_container) == null) {
            // The messaging bar gets the title as its dialog id, the subtitle as its message,
            // userIds as its attachments and dialogType as its privacy, each passed as it stands.
            CognitoJWTParser.replaceFragment(getChildFragmentManager(), MessageBarFragment.builder()
                    .setDialogId(dialogParams.title)
                    .setDialogMessage(dialogParams.subtitle)
                    .setAttachments(dialogParams.userIds)
                    .setPrivacy(dialogParams.dialogType)
                    .build(), R.id.dialog_messaging_bar_container, false);

            if (getArguments() != null) {
                // Clears the "dialogMsg" argument once the bar has been created.
                getArguments().putString("dialogMsg", "");
            }
        }
        // Adjust-resize shrinks the window when the keyboard opens, so the messaging bar stays
        // above it.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    public static class DialogHostFragmentBuilder extends FragmentBuilder<DialogHostFragmentBuilder, DialogContainerFragment> {
        @Override
        public DialogContainerFragment build() {
            DialogHostFragment instance = new DialogHostFragment();
            instance.setArguments(args);
            return instance;
        }

        /**
         * Stores the parameters as a Serializable under ARG_PARAMS; onCreate casts them back to
         * DialogParameters.
         */
        public DialogHostFragmentBuilder dialogParameters(DialogContainerFragment.DialogParameters parameters) {
            args.putSerializable(ARG_PARAMS, parameters);
            return this;
        }
    }
}
