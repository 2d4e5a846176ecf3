/*
 * A vertical bar of download, like, chat, participants and share buttons for one Media, with every
 * click sent to a single MenuActionListener. bindMedia sets counts and colors, and local media
 * disables the buttons. While attached, it listens for message count broadcasts and updates the
 * chat count when the dialog id matches the one passed to setDialogId. It also keeps a list of
 * users, whose size replaces the like count.
 */
package com.synelix.vume.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.util.CognitoJWTParser;
import com.synelix.vume.R;
import com.synelix.vume.VuMeApplication;
import com.synelix.vume.chat3.ChatMessageManager;
import com.synelix.vume.models.media.Media;
import com.synelix.vume.models.user.User;
import com.synelix.vume.utils.AppUtils;
import com.synelix.vume.utils.KeyboardUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class WatchScreenMenu extends LinearLayout implements View.OnClickListener {
    @Nullable
    private MenuActionListener actionListener;
    private TextView downloadButton;
    private TextView likeButton;
    private TextView chatButton;
    private WatchParticipantsCounterView participantsView;
    private TextView shareButton;
    private Media media;
    @Nullable
    private String dialogId;
    private List<User> users;

    private MessagesCountReceiver messagesReceiver;

    public WatchScreenMenu(Context context) {
        super(context);
        init();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Reapplies colors and rebinds the participants counter, which drops its receivers on
        // detach.
        if (media != null) {
            updateButtons();
        }

        // The receiver object is reused across attach cycles: it is registered on every attach and
        // unregistered on detach.
        if (messagesReceiver == null) {
            messagesReceiver = new MessagesCountReceiver();
        }
        LocalBroadcastManager.getInstance(VuMeApplication.Companion.getAppContext()).registerReceiver(messagesReceiver, new IntentFilter("ACTION_MEDIA_MESSAGES_COUNT"));
    }

    @Override
    public void onClick(View v) {
        // Without a listener, clicks are ignored.
        if (actionListener == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.btn_download:
                actionListener.onDownloadClick();
                break;

            case R.id.btn_like:
                actionListener.onLikeClick();
                break;

            case R.id.btn_chat:
                actionListener.onChatClick();
                break;

            case R.id.btn_participants:
                actionListener.onParticipantsClick();
                break;

            case R.id.btn_share:
                actionListener.onShareClick();
                break;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (messagesReceiver != null) {
            CognitoJWTParser.unregisterLocalReceiver(messagesReceiver);
        }
        super.onDetachedFromWindow();
    }

    private void init() {
        setOrientation(LinearLayout.VERTICAL);
        LinearLayout.inflate(getContext(), R.layout.merge_watch_screen_menu, this);

        downloadButton = findViewById(R.id.btn_download);
        likeButton = findViewById(R.id.btn_like);
        chatButton = findViewById(R.id.btn_chat);
        participantsView = findViewById(R.id.btn_participants);
        shareButton = findViewById(R.id.btn_share);

        downloadButton.setOnClickListener(this);
        likeButton.setOnClickListener(this);
        chatButton.setOnClickListener(this);
        participantsView.setOnClickListener(this);
        shareButton.setOnClickListener(this);

        // Created in every constructor, so the list exists before any user method runs.
        users = new ArrayList<>();
    }

    private void updateButtons() {
        participantsView.bindMedia(media);
        // Remote media gets white buttons. Local media disables every button through
        // setButtonsEnabled and greys all of them except like.
        if (!media.isLocal()) {
            int colorWhite = AppUtils.getColor(R.color.white);
            AppUtils.setTextColorWithTint(downloadButton, colorWhite);
            AppUtils.setTextColorWithTint(chatButton, colorWhite);
            AppUtils.setTextColorWithTint(shareButton, colorWhite);
            AppUtils.setTextColorWithTint(participantsView, colorWhite);
        } else {
            setButtonsEnabled(false, true);
            int darkGray = AppUtils.getColor(R.color.dark_gray);
            AppUtils.setTextColorWithTint(downloadButton, darkGray);
            AppUtils.setTextColorWithTint(chatButton, darkGray);
            AppUtils.setTextColorWithTint(shareButton, darkGray);
            AppUtils.setTextColorWithTint(participantsView, darkGray);
        }
    }

    public void setActionListener(MenuActionListener listener) {
        actionListener = listener;
    }

    public WatchScreenMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void bindMedia(@NonNull Media media) {
        this.media = media;
        updateButtons();

        // Download and share show no text; like and chat show the media's totals formatted in the
        // default locale.
        downloadButton.setText("");
        likeButton.setText(String.format(Locale.getDefault(), "%d", media.getTotalLikesCount()));
        chatButton.setText(String.format(Locale.getDefault(), "%d", media.getTotalMessagesCount()));
        shareButton.setText("");
    }

    public WatchScreenMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public WatchScreenMenu(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public void setDialogId(String dialogId) {
        this.dialogId = dialogId;
        // Asks the message manager for this dialog's count; MessagesCountReceiver only accepts
        // counts carrying this id.
        ChatMessageManager.getInstance().getMessagesCount(this.dialogId);
    }

    @Nullable
    public List<User> getUsers() {
        // Returns a copy, so callers cannot change the menu's own list.
        return users != null ? new ArrayList<>(users) : null;
    }

    public void addUser(@NonNull User user) {
        if (users != null) {
            users.add(user);
            // The like button tracks the list size after each change, replacing the media's like
            // total set in bindMedia.
            likeButton.setText(String.format(Locale.getDefault(), "%d", users.size()));
        }
    }

    /**
     * onlyLocal overrides enabled for every button but like: (true, true) leaves only like
     * enabled, while (false, either) disables all five.
     */
    public void setButtonsEnabled(boolean enabled, boolean onlyLocal) {
        downloadButton.setEnabled(enabled);
        likeButton.setEnabled(enabled);
        chatButton.setEnabled(enabled);
        participantsView.setEnabled(enabled);
        shareButton.setEnabled(enabled);

        if (onlyLocal) {
            downloadButton.setEnabled(false);
            chatButton.setEnabled(false);
            shareButton.setEnabled(false);
            participantsView.setEnabled(false);
        }
    }

    public void removeUser(@NonNull User user) {
        if (users != null) {
            int index = -1;

            for (int i = 0; i < users.size(); i++) {
                // Matches by identity id and removes the first match only; with no match, the list
                // and text stay unchanged.
                if (users.get(i).getIdentityId().equals(user.getIdentityId())) {
                    index = i;
                    break;
                }
            }

            if (index >= 0) {
                users.remove(index);
                likeButton.setText(String.format(Locale.getDefault(), "%d", users.size()));
            }
        }
    }

    public void setUsers(List<User> users) {
        if (users != null) {
            // Copies into the existing list instead of keeping the caller's list; a null argument
            // is ignored.
            this.users.clear();
            this.users.addAll(users);

            likeButton.setText(String.format(Locale.getDefault(), "%d", users.size()));
        }
    }

    public interface MenuActionListener {
        void onDownloadClick();

        void onChatClick();

        void onShareClick();

        void onParticipantsClick();

        void onLikeClick();
    }

    public class MessagesCountReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Compared with TextUtils.equals, so with no dialog id set, a broadcast without an id
            // also matches. The count is stored in the bound media too, so bindMedia must have run
            // before a matching broadcast arrives.
            if (TextUtils.equals(intent.getStringExtra("MEDIA_MESSAGES_DIALOG_ID"), dialogId)) {
                int chatCount = intent.getIntExtra("MEDIA_MESSAGES_COUNT", 0);
                String chatString = KeyboardUtils.formatCount(chatCount);
                media.setTotalMessagesCount(chatCount);
                chatButton.setText(chatString);
            }
        }
    }
}
