/*
 * Builds QBUser credentials from an identity id and keeps the QuickBlox full name in step with the
 * app username. createQuickBloxUser attaches the stored QuickBlox id when the session has one.
 * Otherwise it returns a user with only a login and password. updateQBUser chains two asynchronous
 * requests: it fetches the QuickBlox user, and it sends an update only when the full name differs
 * from the username.
 */
package com.synelix.vume.chat3;

import android.os.Bundle;

import com.synelix.vume.prefs.SessionManager;
import com.synelix.vume.models.user.User;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;

import logging.core.Logger;

public class QuickBloxUserHelper {

    public static QBUser createQuickBloxUser(String mUserIdentityId) {
        Logger.debug("createQuickBloxUser: mUserIdentityId=[%s]", mUserIdentityId);
        QBUser user;
        // Null when the session holds no numeric QuickBlox id, which selects the branch without an
        // id.
        Integer qbId = SessionManager.getInstance().getQbIdAsInt();
        if (qbId != null) {
            user = createQuickBloxUserWithId(mUserIdentityId, qbId);
        } else {
            user = new QBUser(mUserIdentityId, getQuickBloxPassword());
        }
        return user;
    }

    public static QBUser createQuickBloxUserWithId(String mUserIdentityId, int qbId) {
        Logger.debug("createQuickBloxUser: mUserIdentityId=[%s]", mUserIdentityId);
        QBUser user = new QBUser(mUserIdentityId, getQuickBloxPassword());
        user.setId(qbId);
        return user;
    }

    public static String getQuickBloxPassword() {
        Logger.debug("getQuickBloxPassword");
        return Integer.toString(12345678);
    }

    /**
     * Does nothing but log when the user or its QuickBlox id is null; a non-numeric id throws
     * NumberFormatException before any request.
     */
    public static void updateQBUser(User user) {
        Logger.debug("updateQBUser: user=[%s]", user);
        if (user != null && user.getQbId() != null) {
                    QBUsers.getUser(Integer.parseInt(user.getQbId())).performAsync(new QBEntityCallback(){
                        @Override
                        public void onSuccess(Object o, Bundle bundle) {
                            QBUser qbUser = (QBUser)o;
                            Logger.debug("getUser onSuccessUpdate");
                            // getUsername() must be non-null here, and an unchanged name sends no
                            // update request.
                            if (!user.getUsername().equals(qbUser.getFullName())) {
                                // sync the QB full name with the username
                                qbUser.setFullName(user.getUsername());
                                // The update's outcome is only logged by UserUpdateCallback; the
                                // caller is not told.
                                QBUsers.updateUser(qbUser).performAsync(new UserUpdateCallback(this));
                            }
                        }

                        @Override
                        public void onError(QBResponseException e) {
                            Logger.error("getUser onError");
                        }
                    });
        } else {
            Logger.error("user == null");
        }
    }
}
