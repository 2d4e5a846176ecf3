// Stand-in for the QuickBlox Android SDK 3.x (not served by any registry): written from the app's calls, state kept in process by QBStore.
package com.quickblox.users;

import com.quickblox.core.server.Performer;
import com.quickblox.core.server.QBStore;
import com.quickblox.users.model.QBUser;

public class QBUsers {
    public static Performer<QBUser> signUp(QBUser user) {
        return new Performer<>(() -> QBStore.get().signUp(user));
    }

    public static Performer<QBUser> signIn(QBUser user) {
        return new Performer<>(() -> QBStore.get().signIn(user));
    }

    public static Performer<QBUser> getUser(int userId) {
        return new Performer<>(() -> QBStore.get().getUser(userId));
    }

    public static Performer<QBUser> updateUser(QBUser user) {
        return new Performer<>(() -> QBStore.get().updateUser(user));
    }
}
