/*
 * Specializes the dialog message list so that loading messages and storing users run on a
 * background executor, while loaded results, message-manager setup and list errors are posted back
 * to the UI thread, each by delegating to the superclass method of the same name. The builder
 * stores the dialog id in the arguments under "id", and onCreate copies it into dialogId. Once the
 * view is created, the view notifier calls onViewChanged, which looks up the list, progress,
 * refresh and scroll-down views and then calls setupView.
 */
package com.synelix.vume.attachments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.synelix.vume.R;
import com.synelix.vume.chat.dialog.DialogRoom;
import com.synelix.vume.models.user.User;
import com.quickblox.chat.model.QBChatMessage;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import java.util.List;

public final class ChatDialogMessagesFragment extends 
DialogMessagesListFragment implements HasViews, OnViewChangedListener {
  private View rootView;

  /**
   * Per-instance notifier that onCreate installs as the current one just long enough to register
   * this fragment, so that notifyViewChanged in onViewCreated reaches only this fragment's
   * onViewChanged.
   */
  private final OnViewChangedNotifier viewBinder = new OnViewChangedNotifier();

  /**
   * Entry point for creating the fragment; use it instead of the constructor so the dialog id is
   * in the arguments that onCreate reads.
   */
  public static ChatDialogMessagesFragmentBuilder builder() {
    return new ChatDialogMessagesFragmentBuilder();
  }

  /**
   * Callers may invoke this from any thread, such as the background task started by loadMessages;
   * the superclass handling always runs on the UI thread, with no delay.
   */
  @Override
    void onMessagesLoaded(final List<QBChatMessage> messages) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ChatDialogMessagesFragment.super
                .onMessagesLoaded(messages);
            }
        }, 0L);
    }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The previous notifier is kept so it can be restored at the end of onCreate; replacing first
    // is what makes the registration below land on viewBinder.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewBinder);
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    Bundle bundle = getArguments();
    if (bundle != null) {
      if (bundle.containsKey("mBundle")) bundle.getBundle("mBundle");
      // A missing "id" key leaves dialogId at whatever value the superclass gave it.
      if (bundle.containsKey("id")) dialogId = bundle.getString("id");
    }
    // The superclass onCreate runs while viewBinder is still current, so any listeners it
    // registers also attach to this fragment's notifier.
    super.onCreate(savedInstanceState);
    // Restoring the previous notifier keeps fragments created later from registering on this
    // fragment's notifier.
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  /**
   * Uses the superclass view when it returns one and otherwise inflates dialog_messages_fragment;
   * rootView is what internalFindViewById searches.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
    Bundle savedInstanceState) {
    rootView = super.onCreateView(inflater, container, savedInstanceState);
    if (rootView == null) {
      rootView = inflater.inflate(R.layout.dialog_messages_fragment, container, false);
    }
    return rootView;
  }

  /**
   * Clears the root and every view field bound in onViewChanged, so the fragment holds no views
   * between onDestroyView and the next onCreateView.
   */
  @Override
  public void onDestroyView() {
    super.onDestroyView();
    rootView = null;
    recyclerView = null;
    progressBar = null;
    swipeRefreshLayout = null;
    scrollDownButton = null;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    viewBinder.notifyViewChanged(this);
  }

    /**
     * The superclass load runs off the UI thread; its results are expected to come back through
     * onMessagesLoaded, which hops back to the UI thread.
     */
    @Override
    void loadMessages() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ChatDialogMessagesFragment.super
                    .loadMessages();
                }
                catch (Throwable e) {
                    // A failure inside the background task is handed to the process-wide default
                    // uncaught-exception handler instead of propagating out of the task.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

  /**
   * Returns null before onCreateView or after onDestroyView, because rootView is null then.
   */
  @Override
  public <T extends View> T internalFindViewById(int id) {
    View view = rootView;
    return view == null ? null : view.findViewById(id);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    recyclerView = hasViews.internalFindViewById(R.id.list_chat_messages);
    progressBar = hasViews.internalFindViewById(R.id.progress_chat);
    swipeRefreshLayout = hasViews.internalFindViewById(R.id.swipe_refresh_messages);
    scrollDownButton = hasViews.internalFindViewById(R.id.dialog_messages_fragment_scroll_bottom);
    // setupView runs only after all four fields are assigned, so it can use them; any id missing
    // from the layout leaves its field null.
    setupView();
  }

    /**
     * Like onMessagesLoaded, the superclass method is always run on the UI thread, whichever
     * thread calls this.
     */
    @Override
    void initMessagesManager(final DialogRoom dialog) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ChatDialogMessagesFragment.super.initMessagesManager
                (dialog);
            }
        }, 0L);
    }
    @Override
    void onDialogMessageListException(final Exception e) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ChatDialogMessagesFragment.super.onDialogMessageListException
                (e);
            }
        }, 0L);
    }
    /**
     * Storing the user runs in the background; exceptions take the same uncaught-handler path as
     * in loadMessages.
     */
    @Override
    void storeUser(final User user) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ChatDialogMessagesFragment.super.storeUser
                    (user);
                }
                catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

  /**
   * The built object is typed as DialogMessagesListFragment but is always a
   * ChatDialogMessagesFragment that carries the builder's arguments.
   */
  public static class ChatDialogMessagesFragmentBuilder extends FragmentBuilder<ChatDialogMessagesFragmentBuilder, DialogMessagesListFragment> {
    @Override
    public DialogMessagesListFragment build() {
      ChatDialogMessagesFragment instance = new ChatDialogMessagesFragment();
      instance.setArguments(args);
      return instance;
    }

    /**
     * The value is read back under the same "id" key in onCreate.
     */
    public ChatDialogMessagesFragmentBuilder withDialogId(String val) {
      args.putString("id", val);
      return this;
    }
  }
}
