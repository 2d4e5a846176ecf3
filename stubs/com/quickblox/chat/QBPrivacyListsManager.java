// Stand-in for the QuickBlox Android SDK 3.x (not served by any registry): written from the app's calls, state kept in process by QBStore.
package com.quickblox.chat;

import com.quickblox.chat.model.QBPrivacyList;
import com.quickblox.core.server.QBStore;

import org.jivesoftware.smack.SmackException;

import java.util.List;

/** The logged-in user's privacy lists; the applied one blocks messages from the users it denies. */
public class QBPrivacyListsManager {
    public List<QBPrivacyList> getPrivacyLists() throws SmackException.NotConnectedException {
        return QBStore.get().privacyLists();
    }

    public void createPrivacyList(QBPrivacyList list) throws SmackException.NotConnectedException {
        QBStore.get().savePrivacyList(list);
    }

    public void applyPrivacyList(String name) throws SmackException {
        QBStore.get().applyPrivacyList(name);
    }

    public void declinePrivacyList() throws SmackException.NotConnectedException {
        QBStore.get().declinePrivacyList();
    }
}
