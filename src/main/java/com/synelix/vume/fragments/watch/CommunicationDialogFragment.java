/*
 * Hosts a QuickBlox chat dialog for a media item inside a watch panel, using two child fragments:
 * a message list in chat_container and a messaging bar in dialog_messaging_bar_container. The
 * dialog arrives through showChatDialog, which builds the children only once this fragment is
 * resumed and the list is not already present. onPause stores the dialog in the arguments.
 * onResume reads it back and reruns showChatDialog, or shows the progress bar while it waits. The
 * ChatMessageListener callbacks forward sends, updates, edits and cancels to whichever child
 * exists.
 */
package com.synelix.vume.fragments.watch;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import com.synelix.vume.R;
import com.synelix.vume.listeners.ChatMessageListener;
import com.synelix.vume.attachments.ChatMessageFragment;
import com.synelix.vume.attachments.DialogMessagesListFragment;
import com.synelix.vume.models.media.Media;
import com.quickblox.chat.model.QBChatDialog;
import com.quickblox.chat.model.QBChatMessage;

public class CommunicationDialogFragment extends BaseCommunicationFragment implements ChatMessageListener {

    private DialogMessagesListFragment chatMessagesFragment;

    protected View chatContainer;

    protected ProgressBar progressBar;

    @Nullable
    private QBChatDialog chatDialog;

    protected Media media;

    /**
     * Builds the concrete WatchChatFragment; its onCreate reads "media" back from these arguments.
     */
    public static WatchChatFragment newInstance(Media media) {
        WatchChatFragment f = new WatchChatFragment();
        Bundle b = new Bundle();
        b.putParcelable("media", media);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onMessageSent(@NonNull QBChatMessage qbChatMessage) {
        if (chatMessagesFragment != null) {
            chatMessagesFragment.updateMessage(qbChatMessage);
        }
    }

    @Override
    protected void applyScaleState(boolean scaled) {
        chatContainer.setBackgroundColor(scaled ? Color.WHITE : Color.TRANSPARENT);
    }

    @Override
    public void onMessageUpdated(@NonNull QBChatMessage qbChatMessage) {
        if (chatMessagesFragment != null) {
            chatMessagesFragment.updateMessage(qbChatMessage);
        }
    }

    @Override
    public void editMessage(@NonNull QBChatMessage qbChatMessage) {
        ChatMessageFragment barFragment = getMessagingBarFragment();
        if (barFragment != null) {
            barFragment.editMessage(qbChatMessage);
        }
    }

    @Override
    public void cancelEditing() {
        if (chatMessagesFragment != null) {
            chatMessagesFragment.cancelEditing();
        }
        ChatMessageFragment barFragment = getMessagingBarFragment();
        if (barFragment != null) {
            barFragment.cancelEdit();
        }
    }

    /**
     * Returns null before the fragment is added, because the child manager cannot be used then,
     * and also while no bar has been placed.
     */
    @Nullable
    private ChatMessageFragment getMessagingBarFragment() {
        return isAdded() ? (ChatMessageFragment) getChildFragmentManager().findFragmentById(R.id.dialog_messaging_bar_container) : null;
    }

    /**
     * True only once a dialog is set and the message list child is in place. It serves both as the
     * send gate and as the test for whether the children are already built.
     */
    @Override
    public boolean isSendEnabled() {
        return chatDialog != null && getChildFragmentManager().findFragmentById(R.id.chat_container) != null;
    }

    /**
     * The dialog is stored before the resume check so that a call made earlier is not lost, since
     * onResume reruns this method. When the children already exist, only the list reference is
     * fetched again, for example after the view is recreated, so no duplicate transaction is
     * committed.
     */
    public void showChatDialog(@Nullable QBChatDialog chatDialog) {
        this.chatDialog = chatDialog;
        if (!isResumed()) return;
        if (isSendEnabled()) {
            chatMessagesFragment = (DialogMessagesListFragment) getChildFragmentManager().findFragmentById(R.id.chat_container);
            return;
        }
        progressBar.setVisibility(View.GONE);
        chatMessagesFragment = DialogMessagesListFragment.newInstance(chatDialog.getDialogId());
        ChatMessageFragment chatFragment = ChatMessageFragment.newInstance(chatDialog.getDialogId(), media);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.chat_container, chatMessagesFragment);
        transaction.replace(R.id.dialog_messaging_bar_container, chatFragment);
        transaction.commit();
    }

    @Override
    public void onPause() {
        // Keep the dialog in the arguments so it can be restored on resume
        getArguments().putSerializable(
                "com.synelix.vume.fragments.ui.watch.CommunicationDialogFragment.EXTRA_QB_CHAT_DIALOG",
                chatDialog);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (chatDialog == null) {
            chatDialog = (QBChatDialog) getArguments().getSerializable(
                    "com.synelix.vume.fragments.ui.watch.CommunicationDialogFragment.EXTRA_QB_CHAT_DIALOG");
        }
        if (chatDialog != null) {
            showChatDialog(chatDialog);
        } else {
            progressBar.setVisibility(View.VISIBLE);
        }

    }
}
