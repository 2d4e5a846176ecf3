/*
 * Binds the dialogs layout to a GroupDialogsFragment and puts its work on the right threads.
 * loadDialogs runs the inherited loader on a background executor, and updateDialogs posts the
 * inherited update to the UI thread. During onCreate this fragment's own OnViewChangedNotifier is
 * made current, so the listener registration lands on it. onViewCreated then fires that notifier,
 * and onViewChanged looks up the container, list and refresh layout before calling
 * setupRecyclerView. onDestroyView clears those view fields so none outlives the view.
 */
package com.synelix.vume.attachments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.synelix.vume.R;
import com.synelix.vume.chat.dialog.DialogRoom;
import com.synelix.vume.views.StatefulLayout;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DialogsFragment2 extends GroupDialogsFragment implements HasViews, OnViewChangedListener {

  private View contentView;
  private final OnViewChangedNotifier onViewChangedNotifier = new OnViewChangedNotifier();

  public static DialogsFragment2.Builder builder() {
    return new DialogsFragment2.Builder();
  }

  @Override
  public void loadDialogs() {

    // The inherited load runs off the main thread. Any Throwable is handed to the default
    // uncaught-exception handler for the worker thread instead of being lost inside the executor.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
      @Override
      public void execute() {
        try {
          DialogsFragment2.super.loadDialogs();
        } catch (Throwable t) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), t);
        }
      }
    });
  }

  @Override
  public void updateDialogs(final List<? extends DialogRoom> dialogs) {
    // Posts with zero delay, so the inherited update runs on the main thread whichever thread
    // called this, including the background load.
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        DialogsFragment2.super.updateDialogs(dialogs);
      }
    }, 0L);
  }

  @Override
  public void onCreate(Bundle bundle) {
    // register this fragment for view binding while the base class is created
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier);
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    Bundle arguments = getArguments();
    if (arguments != null && arguments.containsKey("mBundle")) {
      arguments.getBundle("mBundle");
    }
    // super.onCreate runs while this fragment's notifier is current, so registrations made during
    // base creation are bound to it. The previous notifier is put back right after, so other
    // fragments are unaffected.
    super.onCreate(bundle);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
    // Inflates with attach set to false because the fragment manager adds the returned view to the
    // container itself.
    contentView = inflater.inflate(R.layout.fragment_dialogs, group, false);
    return contentView;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    contentView = null;
    mDialogsContainer = null;
    mDialogsRecyclerView = null;
    mRefreshLayout = null;
  }

  @Override
  public void onViewCreated(View view, Bundle bundle) {
    super.onViewCreated(view, bundle);
    onViewChangedNotifier.notifyViewChanged(this);
  }

  /**
   * Returns null before onCreateView and after onDestroyView, because lookups go through the
   * stored content view.
   */
  @Override
  public <T extends View> T internalFindViewById(int id) {
    View contentView = this.contentView;
    return contentView == null ? null : contentView.findViewById(id);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // The fields are filled only here, once the view exists. setupRecyclerView is called last so
    // it sees them assigned.
    mDialogsContainer = hasViews.internalFindViewById(R.id.messages_users_list_stateful_container);
    mDialogsRecyclerView = hasViews.internalFindViewById(R.id.messages_users_list_recycler_view);
    mRefreshLayout = hasViews.internalFindViewById(R.id.swipe_refresh_dialogs);
    setupRecyclerView();
  }

  public static class Builder extends FragmentBuilder<DialogsFragment2.Builder, GroupDialogsFragment> {
    @Override
    public GroupDialogsFragment build() {
      // The arguments collected by the builder are attached before the fragment is returned, so
      // onCreate can read them.
      DialogsFragment2 fragment = new DialogsFragment2();
      fragment.setArguments(args);
      return fragment;
    }
  }
}
