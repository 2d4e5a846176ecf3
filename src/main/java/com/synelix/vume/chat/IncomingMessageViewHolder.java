/*
 * Extends the shared message binding with the author's avatar and name and a read receipt. After
 * super.bind it looks the sender up in UserStorage by the message's senderIdentityId property,
 * falling back to a throwaway User built from the message's displayName. It then asks the
 * callbacks to mark the message read unless the current user's QuickBlox id is already among its
 * read ids.
 */
package com.synelix.vume.chat;

import android.view.View;
import android.widget.TextView;

import com.synelix.vume.R;
import com.synelix.vume.callbacks.ChatCallbacks;
import com.synelix.vume.chat.dialog.MessageItem;
import com.synelix.vume.models.user.User;
import com.synelix.vume.prefs.SessionManager;
import com.synelix.vume.storage.session.cleanup.UserStorage;
import com.synelix.vume.utils.AppUtils;
import com.synelix.vume.views.avatar.AvatarView;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.core.helper.CollectionsUtil;

import java.lang.ref.WeakReference;
import java.util.Collection;

public class IncomingMessageViewHolder extends BaseMessageViewHolder {

    private AvatarView avatar;
    private TextView authorText;

    public IncomingMessageViewHolder(View itemView, WeakReference<ChatCallbacks> listenerRef) {
        super(itemView, listenerRef);
        avatar = itemView.findViewById(R.id.layout_message_author_avatar);
        authorText = itemView.findViewById(R.id.text_message_author);
        attachments = itemView.findViewById(R.id.attachments_view);
        contentContainer = itemView.findViewById(R.id.layout_message_content_container);
        timeText = itemView.findViewById(R.id.text_message_info);
    }

    @Override
    public void bind(MessageItem item) {
        super.bind(item);
        QBChatMessage msg = item.getMessage();
        // super.bind has already returned early for a null message; this return stops the author
        // lookup too.
        if (msg == null) {
            return;
        }
        // We need to check to see if the author of the message has an associated user object.
        // If not, we create one on the fly from the message properties.

        User user = null;
        String displayName;

        String senderId = (String) msg.getProperty("senderIdentityId");
        user = UserStorage.getUser(senderId, false);
        if (user == null) {
            displayName = (String) msg.getProperty("displayName");
            String identityId = (String) msg.getProperty("senderIdentityId");

            // The temporary user is never stored; it only gives the avatar an identity id and a
            // name to draw.
            User tmpUser = new User();
            tmpUser.setIdentityId(identityId);
            tmpUser.setUsername(displayName);

            avatar.setUser(tmpUser);
        } else {
            displayName = user.getUsername();
            avatar.setUser(user);
        }
        authorText.setText(displayName);

        ChatCallbacks listener = listenerRef.get();

        if (listener != null) {
            boolean alreadyRead = false;
            Collection<Integer> readIds = msg.getReadIds();
            Integer myId = SessionManager.getInstance().getQbIdAsInt();
            // Null or empty read ids, or no local id, leave alreadyRead false, so the message is
            // reported. Example: with read ids [5, 9] and local id 9 the call is skipped; with
            // local id 7 every bind calls readMessage while 7 is absent.
            if (!CollectionsUtil.isEmpty(readIds) && myId != null) {
                alreadyRead = readIds.contains(myId);
            }

            if (!alreadyRead) {
                listener.readMessage(msg);
            }
        }
    }

    @Override
    public void setSelectedState(boolean isSelected) {
        super.setSelectedState(isSelected);
        // Selected rows show the author in white and others in the secondary colour, matching the
        // base text colours.
        authorText.setTextColor(
                AppUtils.getColor(isSelected ? android.R.color.white : R.color.secondary));
    }

    public static int getLayoutId() {
        return R.layout.list_item_incoming_message;
    }
}
