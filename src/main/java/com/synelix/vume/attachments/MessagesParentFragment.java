/*
 * Makes the tabbed dialogs screen concrete by supplying its layout and filling in the tab radio
 * buttons, underlines and progress bar that TabbedDialogsFragment works with. onCreate registers
 * this fragment with its own view notifier, and onViewCreated fires that notifier after the
 * superclass has run, so the views are bound before onResume uses them. onDestroyView clears those
 * references again.
 */
package com.synelix.vume.attachments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.synelix.vume.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MessagesParentFragment extends TabbedDialogsFragment implements HasViews, OnViewChangedListener {
  private View rootView;

  private final OnViewChangedNotifier viewBinder = new OnViewChangedNotifier();

  /**
   * Returns null when rootView is unset, before onCreateView or after onDestroyView.
   */
  @Override
  public <T extends View> T internalFindViewById(int id) {
    return rootView == null ? null : rootView.findViewById(id);
  }

  public static MessagesParentFragmentBuilder builder() {
    return new MessagesParentFragmentBuilder();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Swapping in viewBinder first makes the registration below attach to this fragment's
    // notifier; the previous one is restored after the superclass onCreate.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewBinder);

    OnViewChangedNotifier.registerOnViewChangedListener(this);

    Bundle bundle = getArguments();
    if (bundle != null) {
      if (bundle.containsKey("mBundle")) bundle.getBundle("mBundle");

    }
    super.onCreate(savedInstanceState);

    OnViewChangedNotifier.replaceNotifier(previousNotifier);

  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
    Bundle savedInstanceState) {
    // The superclass view is used when there is one; otherwise fragment_messages_parent is
    // inflated, and that layout must contain the ids bound in onViewChanged.
    rootView = super.onCreateView(inflater, container, savedInstanceState);
    if (rootView == null) {
      rootView = inflater.inflate(R.layout.fragment_messages_parent, container, false);
    }
    return rootView;
  }

  /**
   * Nulls the five views bound in onViewChanged; onPause, which uses the radio buttons, runs
   * before this.
   */
  @Override
  public void onDestroyView() {
    super.onDestroyView();
    rootView = null;
    privateRadio = null;
    groupRadio = null;
    privateUnderline = null;
    groupUnderline = null;
    progressBar = null;

  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    // The superclass onViewCreated, which clears the content container, runs before the views are
    // bound.
    super.onViewCreated(view, savedInstanceState);

    viewBinder.notifyViewChanged(this);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    privateRadio = hasViews.internalFindViewById(R.id.fragment_messages_tabs_private_button);
    groupRadio = hasViews.internalFindViewById(R.id.fragment_messages_tabs_group_button);
    privateUnderline = hasViews.internalFindViewById(R.id.fragment_messages_tabs_underline_private);
    groupUnderline = hasViews.internalFindViewById(R.id.fragment_messages_tabs_underline_group);
    // No setup call follows the binding; TabbedDialogsFragment uses these views later, in
    // onResume, updateTabs and the tab listener.
    progressBar = hasViews.internalFindViewById(R.id.progress_bar_waiting_for_dialogs);
  }

  public static class MessagesParentFragmentBuilder extends FragmentBuilder<MessagesParentFragmentBuilder, TabbedDialogsFragment> {
    @Override
    public TabbedDialogsFragment build() {
      // Typed as TabbedDialogsFragment, but each build creates a MessagesParentFragment with the
      // builder's arguments.
      MessagesParentFragment instance = new MessagesParentFragment();
      instance.setArguments(args);
      return instance;
    }
  }
}
