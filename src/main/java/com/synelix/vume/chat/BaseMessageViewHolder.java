/*
 * Binds one chat message into a row shared by the incoming, outgoing and system holders.
 * Subclasses assign the nullable time, attachment and container views, so bind and
 * setSelectedState skip whatever a layout leaves null. bind sets the time, text and attachments,
 * and gives the text and attachments one long-press handler that reports the item through the
 * weakly held ChatCallbacks. It then applies the highlight state.
 */
package com.synelix.vume.chat;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.synelix.vume.R;
import com.synelix.vume.callbacks.ChatCallbacks;
import com.synelix.vume.chat.dialog.MediaLoader;
import com.synelix.vume.chat.dialog.MessageItem;
import com.synelix.vume.utils.AppUtils;
import com.synelix.vume.utils.KeyboardUtils;
import com.synelix.vume.views.MessageAttachmentsView;
import com.quickblox.chat.model.QBChatMessage;

import java.lang.ref.WeakReference;
import java.util.List;

import javax.annotation.Nullable;

public abstract class BaseMessageViewHolder extends RecyclerView.ViewHolder {

    TextView messageText;
    @Nullable
    TextView timeText;
    @Nullable
    MessageAttachmentsView attachments;
    @Nullable
    LinearLayout contentContainer;

    /**
     * Held weakly so a holder never keeps the callback target alive; every use reads it fresh and
     * does nothing once it has been collected.
     */
    WeakReference<ChatCallbacks> listenerRef;

    BaseMessageViewHolder(View itemView, WeakReference<ChatCallbacks> listenerRef) {
        super(itemView);
        messageText = itemView.findViewById(R.id.dialog_message);
        this.listenerRef = listenerRef;
    }

    public void bind(MessageItem item) {
        QBChatMessage msg = item.getMessage();
        // A message-less item returns here, so a recycled row keeps whatever it showed before.
        if (msg == null) {
            return;
        }

        String text = item.getText();
        View.OnLongClickListener longClickListener = v -> {
            ChatCallbacks listener = listenerRef.get();
            if (listener != null) {
                listener.onDialogLoaded(item);
            }
            // Returning true consumes the long press, even when the listener is gone.
            return true;
        };

        if (timeText != null) {
            timeText.setText(KeyboardUtils.formatMessageTime(msg.getDateSent()));
        }
        messageText.setOnLongClickListener(longClickListener);
        // item.getText() must not be null here; an empty string hides the text view.
        messageText.setVisibility(text.isEmpty() ? View.GONE : View.VISIBLE);
        KeyboardUtils.setMessageText(text, messageText, item.isIncoming(), false);

        if (attachments != null) {
            List<MediaLoader> links = item.getLinks();
            attachments.setVisibility(links.isEmpty() ? View.GONE : View.VISIBLE);
            attachments.setOnLongClickListener(longClickListener);
            attachments.setAttachments(links);
            // The sender identity comes from the same message property the incoming holder uses to
            // find the author.
            attachments.setAttachmentSource((String) msg.getProperty("senderIdentityId"));
        }
        setSelectedState(item.isHighlighted());
    }

    public void setSelectedState(boolean isSelected) {
        // Without a content container, neither the selection flag nor the text colours change;
        // selected rows get white text and links, others black.
        if (contentContainer != null) {
            contentContainer.setSelected(isSelected);
            messageText.setTextColor(
                    AppUtils.getColor(isSelected ? android.R.color.white : android.R.color.black));
            messageText.setLinkTextColor(
                    AppUtils.getColor(isSelected ? android.R.color.white : android.R.color.black));
        }
    }
}
