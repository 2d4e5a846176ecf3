/*
 * Hosts the message list and the messaging bar as child fragments and routes calls between them,
 * looking each child up by its container id every time instead of keeping a reference. Send,
 * update and edit events from either side are forwarded to the matching child, edit cancellation
 * goes to both, and sending is enabled only while the list child has a messages manager.
 * setDialogId pushes a new dialog id into both children and reloads only the ones whose id
 * changed.
 */
package com.synelix.vume.attachments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.synelix.vume.R;
import com.synelix.vume.fragments.BaseFragment;
import com.synelix.vume.listeners.ChatMessageListener;
import com.synelix.vume.listeners.ChatParentListener;
import com.synelix.vume.utils.ActivityHost.ChatNavigator;
import com.quickblox.chat.model.QBChatMessage;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Parent fragment containing the messaging window (DialogMessagesListFragment) and the messaging
 * bar (ChatMessageFragment).
 * Notifications are forwarded to these two child fragments.
 */
public class DialogContainerFragment extends BaseFragment implements ChatParentListener, ChatMessageListener {

    /**
     * Returns null when the fragment is not added, because the child fragment manager cannot be
     * used then; otherwise it returns whatever sits in dialog_messages_container. That container
     * must hold a DialogMessagesListFragment, or the cast throws.
     */
    @Nullable
    private DialogMessagesListFragment getDialogsFragment() {
        if (!isAdded()) {
            return null;
        }
        Fragment f = getChildFragmentManager().findFragmentById(R.id.dialog_messages_container);
        return f != null ? (DialogMessagesListFragment) f : null;
    }

    /**
     * Same lookup as getDialogsFragment, for the bar container, which must hold a
     * ChatMessageFragment.
     */
    @Nullable
    private ChatMessageFragment getMessagingBarFragment() {
        if (!isAdded()) {
            return null;
        }
        Fragment f = getChildFragmentManager().findFragmentById(R.id.dialog_messaging_bar_container);
        return f != null ? (ChatMessageFragment) f : null;
    }

    ///Forwards the message to the messaging window
    @Override
    public void onMessageSent(@NonNull QBChatMessage message) {
        DialogMessagesListFragment fragment = getDialogsFragment();
        if (fragment != null) {
            fragment.updateMessage(message);
        }
    }

    ///Forwards the message to the messaging window
    @Override
    public void onMessageUpdated(@NonNull QBChatMessage message) {
        if (getDialogsFragment() != null) {
            getDialogsFragment().updateMessage(message);
        }
    }

    ///Forwards the message to the messaging bar for editing
    @Override
    public void editMessage(@NonNull QBChatMessage message) {
        ChatMessageFragment fragment = getMessagingBarFragment();
        if (fragment != null) {
            fragment.editMessage(message);
        }
    }

    /**
     * Editing state lives in both children, so both are reset; either one may be missing, and then
     * only the other is told.
     */
    @Override
    public void cancelEditing() {
        DialogMessagesListFragment dialogsFragment = getDialogsFragment();
        if (dialogsFragment != null) {
            dialogsFragment.cancelEditing();
        }
        ChatMessageFragment barFragment = getMessagingBarFragment();
        if (barFragment != null) {
            barFragment.cancelEdit();
        }
    }

    /**
     * Reports false while the list child is absent, for example before it is attached, so sending
     * stays disabled until that child exists and has a messages manager.
     */
    @Override
    public boolean isSendEnabled() {
        DialogMessagesListFragment fragment = getDialogsFragment();
        if (fragment != null) {
            return fragment.hasMessagesManager();
        }
        return false;
    }

    /**
     * Only the message-list child receives forwarded activity results; the messaging bar does not.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment f = getChildFragmentManager().findFragmentById(R.id.dialog_messages_container);
        if (f != null) {
            f.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_messages, container, false);
    }

    /**
     * Hides the host's navigation whenever this screen resumes, but only if the activity
     * implements ChatNavigator.
     */
    @Override
    public void onResume() {
        super.onResume();

        FragmentActivity activity = getActivity();
        if (activity instanceof ChatNavigator) {
            ((ChatNavigator) activity).setNavigationVisible(false);
        }
    }

    /**
     * Read from the arguments by DialogHostFragment and used to build both children.
     */
    protected DialogParameters dialogParams;

    /**
     * Each child is updated only when its current id differs, which avoids needless reloads; for
     * example, a list showing "a" and called with "b" gets dialogId "b" and loadMessages. Each
     * child's existing dialogId must be non-null, because equals is called on it.
     */
    public void setDialogId(String dialogId) {
        DialogMessagesListFragment messagesListFragment = getDialogsFragment();
        if (messagesListFragment != null && !messagesListFragment.dialogId.equals(dialogId)) {
            messagesListFragment.dialogId = dialogId;
            messagesListFragment.loadMessages();
        }
        ChatMessageFragment barFragment = getMessagingBarFragment();
        if (barFragment != null && !barFragment.dialogId.equals(dialogId)) {
            barFragment.dialogId = dialogId;
            barFragment.loadDialog();
        }
    }

    /**
     * Serializable so it can travel in the fragment arguments under DialogHostFragment.ARG_PARAMS.
     * Neither constructor sets dialogType, so it stays null unless assigned directly; the
     * single-argument form also leaves subtitle and userIds null.
     */
    public static class DialogParameters implements Serializable {

        protected Integer dialogType;
        protected String title = "";
        protected String subtitle;
        protected ArrayList<String> userIds;

        public DialogParameters(String title, String subtitle, ArrayList<String> userIds) {
            this.title = title;
            this.subtitle = subtitle;
            this.userIds = userIds;
        }

        public DialogParameters(String title) {
            this.title = title;
        }
    }
}
