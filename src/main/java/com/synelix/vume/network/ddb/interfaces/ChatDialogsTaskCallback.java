/*
 * Single-method callback that hands a list of QuickBlox chat dialogs to its implementer.
 */
package com.synelix.vume.network.ddb.interfaces;

import com.quickblox.chat.model.QBChatDialog;

import java.util.ArrayList;

public interface ChatDialogsTaskCallback {
    void onChatDialogsTaskFinished(ArrayList<QBChatDialog> chatDialogs);
}
