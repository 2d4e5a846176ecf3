/*
 * Shows a system message announcing added chat members. After the base binding it replaces the
 * text with the message body, or with a plural string listing the names when the
 * added_occupant_ids property names users the callbacks can resolve. No optional views are
 * assigned, so the base class sets only the text and the long press.
 */
package com.synelix.vume.chat;

import android.view.View;

import com.synelix.vume.R;
import com.synelix.vume.callbacks.ChatCallbacks;
import com.synelix.vume.chat.dialog.MessageItem;
import com.synelix.vume.models.user.User;
import com.synelix.vume.utils.AppUtils;
import com.synelix.vume.utils.ErrorReporter;
import com.quickblox.chat.model.QBChatMessage;

import java.lang.ref.WeakReference;

public class SystemMessageViewHolder extends BaseMessageViewHolder {

    public SystemMessageViewHolder(View itemView, WeakReference<ChatCallbacks> listenerRef) {
        super(itemView, listenerRef);
    }

    @Override
    public void bind(MessageItem item) {
        super.bind(item);
        QBChatMessage systemMessage = item.getMessage();
        if (systemMessage == null) {
            return;
        }
        // Becomes the shown text if no name resolves.
        String msg = systemMessage.getBody();

        // Returning here leaves the text set by super.bind rather than the body.
        if (systemMessage.getProperties() == null) {
            return;
        }

        String occupantsIds = (String)systemMessage.getProperties().get(
                "added_occupant_ids");
        if (occupantsIds == null) {
            return;
        }
        // Example: "12,,abc,34" gives four tags; the empty one is skipped and "abc" fails to parse
        // and is reported. If 12 and 34 resolve to Ann and Bob, the text lists "Ann, Bob" with a
        // count of 2.
        String[] occupantsTags = occupantsIds.split(",");
        StringBuilder sb = new StringBuilder();
        int count = occupantsTags.length;
        int arrSize = count;
        int shown = 0;
        if (count > 0) {
            for (int i = 0; i < arrSize; i++) {
                String tag = occupantsTags[i];
                // Read for each tag, so a collected listener makes every tag skip and the body is
                // shown.
                ChatCallbacks listener = listenerRef.get();
                if (listener == null || tag.isEmpty()) {
                    continue;
                }

                Integer qbId = null;
                try {
                    qbId = Integer.valueOf(tag);
                } catch (NumberFormatException e) {
                    // A bad tag is reported and skipped, and the rest of the list still resolves.
                    ErrorReporter.recordException("Quickblox", e, null, null);
                }
                if (qbId != null) {
                    User user = listener.getUser(qbId);
                    if (user != null) {
                        // The separator goes before each name after the first, so an unresolved
                        // tag leaves none.
                        if (shown++ > 0) {
                            sb.append(", ");
                        }
                        sb.append(user.getUsername());
                    }
                }
            }
        }

        if (sb.length() > 0) {
            // The plural count is the number of names shown.
            msg = AppUtils.getPluralString(R.plurals.added_user_to_chat,
                    shown, sb.toString());
        }

        messageText.setText(msg);
    }

    public static int getLayoutId() {
        return R.layout.list_item_system_message_layout;
    }
}
