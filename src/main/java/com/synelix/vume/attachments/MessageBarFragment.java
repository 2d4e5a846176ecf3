/*
 * Concrete message bar built on ChatMessageFragment: it copies the fragment arguments into fields,
 * inflates the bar layout, binds the views and wires the attach and send buttons. Methods that
 * touch views or send messages are posted to the UI thread with no delay, and loadDialog runs on a
 * background executor. View binding uses a notifier that is installed around onCreate and fired in
 * onViewCreated; onViewChanged then binds the views and starts loadDialog. The nested builder
 * writes the same argument keys that onCreate reads.
 */
package com.synelix.vume.attachments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.iris.mentionwidget.MentionView;
import com.synelix.vume.R;
import com.synelix.vume.models.media.Media;
import com.synelix.vume.utils.KeyboardUtils;
import com.quickblox.chat.model.QBChatMessage;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import java.util.ArrayList;

public final class MessageBarFragment extends ChatMessageFragment implements HasViews, OnViewChangedListener {
    /**
     * Made the current notifier while the parent's onCreate runs, then swapped back; onViewCreated
     * fires it, which calls onViewChanged.
     */
    private final OnViewChangedNotifier lifecycleHelper = new OnViewChangedNotifier();
    /**
     * Inflated root used for lookups; it is null before onCreateView and after onDestroyView, when
     * internalFindViewById returns null.
     */
    private View rootView;

    public MessageBarFragment() {
    }

    public static MessageBarFragmentBuilder builder() {
        return new MessageBarFragmentBuilder();
    }

    /**
     * Posts the parent's send to the UI thread, since ensureChatReady can reach it from the
     * background loadDialog path.
     */
    @Override
    protected void sendTextMessage(QBChatMessage qbChatMessage) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                MessageBarFragment.super.sendTextMessage(qbChatMessage);
            }
        }, 0L);
    }

    /**
     * Copies each argument that is present into its field before the parent's onCreate runs;
     * absent keys leave the defaults, so isCommunity stays false and media stays null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.lifecycleHelper);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        Bundle arguments_ = this.getArguments();
        if (arguments_ != null) {
            if (arguments_.containsKey("mBundle")) {
                arguments_.getBundle("mBundle");
            }

            if (arguments_.containsKey("id")) {
                this.dialogId = arguments_.getString("id");
            }

            if (arguments_.containsKey("dialogMsg")) {
                this.pendingText = arguments_.getString("dialogMsg");
            }

            if (arguments_.containsKey("dialogMedia")) {
                this.media = arguments_.getParcelable("dialogMedia");
            }

            if (arguments_.containsKey("attachments")) {
                this.attachments = arguments_.getStringArrayList("attachments");
            }

            if (arguments_.containsKey("isCommunity")) {
                this.isCommunity = arguments_.getBoolean("isCommunity");
            }

            if (arguments_.containsKey("mPrivacy")) {
                Integer privacy = (Integer) arguments_.getSerializable("mPrivacy");
            }
        }

        // Reads the sheet state written under the same key by onSaveInstanceState.
        if (savedInstanceState != null) {
            this.bottomSheetState = savedInstanceState.getParcelable("mBottomSheetState");
        }

        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Uses a view from the parent if it supplies one; otherwise it inflates the bar layout.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (this.rootView == null) {
            this.rootView = inflater.inflate(R.layout.dialog_messaging_bar_fragment, container, false);
        }

        return this.rootView;
    }

    /**
     * Drops the view references, since setRetainInstance keeps this object across recreation;
     * onViewChanged binds them again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.rootView = null;
        this.messageView = null;
        this.sendButton = null;
        this.attachButton = null;
        this.attachmentsCountIndicator = null;
        this.progressBar = null;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putParcelable("mBottomSheetState", this.bottomSheetState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.lifecycleHelper.notifyViewChanged(this);
    }

    /**
     * Posts the parent's work to the UI thread so the background loadDialog path can change views;
     * the same holds for the overrides below.
     */
    @Override
    void clearInput() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                MessageBarFragment.super.clearInput();
            }
        }, 0L);
    }

    /**
     * Runs the parent's loadDialog on a background executor and passes any throwable to the
     * thread's default uncaught-exception handler.
     */
    @Override
    protected void loadDialog() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    MessageBarFragment.super.loadDialog();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }

            }
        });
    }

    /**
     * Posted to the UI thread because loadDialog calls it from the background thread to send
     * carried text.
     */
    @Override
    protected void onSendButtonClick() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                MessageBarFragment.super.onSendButtonClick();
            }
        }, 0L);
    }

    @Override
    void restoreText() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                MessageBarFragment.super.restoreText();
            }
        }, 0L);
    }

    @Override
    protected void updateAttachmentsCount() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                MessageBarFragment.super.updateAttachmentsCount();
            }
        }, 0L);
    }

    @Override
    protected void updateSendButton() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                MessageBarFragment.super.updateSendButton();
            }
        }, 0L);
    }

    @Override
    protected void sendMessage(QBChatMessage qbChatMessage) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                MessageBarFragment.super.sendMessage(qbChatMessage);
            }
        }, 0L);
    }

    /**
     * Lookups go through the stored root, so they only work between onCreateView and
     * onDestroyView.
     */
    @Override
    public <T extends View> T internalFindViewById(int viewId) {
        return this.rootView == null ? null : this.rootView.findViewById(viewId);
    }

    /**
     * Binds the views by id and wires the buttons, then retains the instance, adjusts the window
     * for the keyboard and starts loadDialog. messageView and the activity are used without null
     * checks, so the layout must contain the message view and the fragment must be attached.
     */
    @Override
    public void onViewChanged(HasViews finder) {
        this.messageView = finder.internalFindViewById(R.id.message);
        this.sendButton = finder.internalFindViewById(R.id.button_send_message);
        this.attachButton = finder.internalFindViewById(R.id.button_add_attachment);
        this.attachmentsCountIndicator = finder.internalFindViewById(R.id.attachments_count_indicator);
        this.progressBar = finder.internalFindViewById(R.id.progress_bar);
        if (this.attachButton != null) {
            this.attachButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MessageBarFragment.this.showAttachments();
                }
            });
        }

        if (this.sendButton != null) {
            this.sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MessageBarFragment.this.onSendButtonClick();
                }
            });
        }

        this.messageView.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        this.setRetainInstance(true);
        KeyboardUtils.adjustForKeyboard(this.getActivity().getWindow());
        this.loadDialog();
        // Reopens the attachments sheet when the saved state is 3, then clears the saved state so
        // the sheet opens only once.
        if (this.bottomSheetState != null && this.bottomSheetState.getState() == 3) {
            this.showAttachments();
            this.bottomSheetState = null;
        }

    }

    @Override
    protected void updateMessage(QBChatMessage editingMessage, String message) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                MessageBarFragment.super.updateMessage(editingMessage, message);
            }
        }, 0L);
    }

    /**
     * Collects arguments under the keys that onCreate reads and builds a MessageBarFragment that
     * holds them.
     */
    public static class MessageBarFragmentBuilder extends FragmentBuilder<MessageBarFragmentBuilder, ChatMessageFragment> {
        public MessageBarFragmentBuilder() {
        }

        @Override
        public ChatMessageFragment build() {
            MessageBarFragment fragment_ = new MessageBarFragment();
            fragment_.setArguments(this.args);
            return fragment_;
        }

        /**
         * Stored under "dialogMsg", which onCreate reads into pendingText.
         */
        public MessageBarFragmentBuilder setDialogMessage(String sequence) {
            this.args.putString("dialogMsg", sequence);
            return this;
        }

        public MessageBarFragmentBuilder setDialogId(String dialogId) {
            this.args.putString("id", dialogId);
            return this;
        }

        public MessageBarFragmentBuilder setMedia(Media media) {
            this.args.putParcelable("dialogMedia", media);
            return this;
        }

        public MessageBarFragmentBuilder setAttachments(ArrayList<String> attachments) {
            this.args.putStringArrayList("attachments", attachments);
            return this;
        }

        public MessageBarFragmentBuilder setCommunity(boolean isCommunity) {
            this.args.putBoolean("isCommunity", isCommunity);
            return this;
        }

        public MessageBarFragmentBuilder setPrivacy(Integer privacy) {
            this.args.putSerializable("mPrivacy", privacy);
            return this;
        }
    }
}
