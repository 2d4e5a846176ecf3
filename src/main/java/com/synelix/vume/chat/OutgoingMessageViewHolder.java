/*
 * Binds messages sent by the local user by wiring the shared attachment, content container and
 * time views from the outgoing layout. It adds no author or read handling, so all binding and
 * selection behaviour comes from the base class.
 */
package com.synelix.vume.chat;

import android.view.View;

import com.synelix.vume.R;
import com.synelix.vume.callbacks.ChatCallbacks;

import java.lang.ref.WeakReference;

public class OutgoingMessageViewHolder extends BaseMessageViewHolder {

    public OutgoingMessageViewHolder(View itemView, WeakReference<ChatCallbacks> listenerRef) {
        super(itemView, listenerRef);
        attachments = itemView.findViewById(R.id.attachments_view);
        contentContainer = itemView.findViewById(R.id.layout_message_content_container);
        timeText = itemView.findViewById(R.id.text_message_info);
    }

    public static int getLayoutId() {
        return R.layout.list_item_outgoing_message;
    }

}
