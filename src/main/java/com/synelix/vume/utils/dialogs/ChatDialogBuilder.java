/*
 * Collects a context, two click listeners and a chat room through chained setters, then builds
 * non-cancelable confirmation dialogs for leaving a group chat or deleting a chat. Each build
 * method first checks that all four values are set, so every setter must be called before either
 * build call. The builder keeps its values and can build more than one dialog.
 */
package com.synelix.vume.utils.dialogs;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.util.CognitoJWTParser;
import com.synelix.vume.R;
import com.synelix.vume.chat.dialog.DialogRoom;
import com.synelix.vume.models.user.User;
import com.synelix.vume.storage.session.cleanup.UserStorage;
import com.synelix.vume.utils.AppUtils;

public class ChatDialogBuilder {
    private Context context;
    private DialogInterface.OnClickListener positiveListener;
    private DialogInterface.OnClickListener negativeListener;
    private DialogRoom chatRoom;

    /**
     * Fails fast with a NullPointerException naming the first missing value, checked in the order
     * context, positive, negative, room. Both build methods require all four, although only the
     * delete dialog reads the room.
     */
    private void validateFields() {
        if (context == null) {
            throw new NullPointerException("Context must be defined");
        }
        if (positiveListener == null) {
            throw new NullPointerException("Positive click listener must be defined");
        }
        if (negativeListener == null) {
            throw new NullPointerException("Negative click listener must be defined");
        }
        if (chatRoom == null) {
            throw new NullPointerException("Dialog must be defined");
        }
    }

    public ChatDialogBuilder setContext(Context context) {
        this.context = context;
        return this;
    }

    public ChatDialogBuilder setPositiveListener(DialogInterface.OnClickListener positiveListener) {
        this.positiveListener = positiveListener;
        return this;
    }

    public ChatDialogBuilder setNegativeListener(DialogInterface.OnClickListener negativeListener) {
        this.negativeListener = negativeListener;
        return this;
    }

    public ChatDialogBuilder setChatRoom(DialogRoom chatRoom) {
        this.chatRoom = chatRoom;
        return this;
    }

    public AlertDialog buildLeaveGroupDialog(){
        validateFields();

        // With setCancelable(false), back press and outside taps cannot close it, so it closes
        // through its two buttons.
        return new AlertDialog.Builder(context)
                .setMessage(AppUtils.getString(R.string.leave_group_chat))
                .setCancelable(false)
                .setPositiveButton(R.string.leave, positiveListener)
                .setNegativeButton(R.string.button_cancel, negativeListener)
                .create();
    }

    public AlertDialog buildDeleteChatDialog(){
        validateFields();

        String message;

        // room type with ordinal 2 is a private chat
        if (chatRoom.getType().ordinal() == 2) {
            // Looks up the opponent's stored record by id and converts it. When that yields null,
            // an empty string fills the name slot so the format call still gets its argument.
            User user = CognitoJWTParser.toUser(UserStorage.getSqlUser(chatRoom.getOpponentId()), false);
            if(user != null) {
                message = String.format(AppUtils.getString(R.string.delete_private_chat_history), user.getUsername());
            } else {
                message = String.format(AppUtils.getString(R.string.delete_private_chat_history), "");
            }
        } else {
            message = AppUtils.getString(R.string.delete_group_chat);
        }

        return new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.delete, positiveListener)
                .setNegativeButton(R.string.button_cancel, negativeListener)
                .create();
    }
}
