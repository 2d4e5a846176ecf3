/*
 * Receives the result of QBUsers.updateUser for QuickBloxUserHelper.updateQBUser and only logs it.
 * On success it casts the result to QBUser to log the new full name.
 */
package com.synelix.vume.chat3;

import android.os.Bundle;

import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.users.model.QBUser;

import logging.core.Logger;

class UserUpdateCallback implements QBEntityCallback {

    UserUpdateCallback(QBEntityCallback userCallback) {
        
    }

    @Override
    public void onError(QBResponseException e) {
        Logger.error("updateUser onError");
    }

    @Override
    public void onSuccess(Object o, Bundle bundle) {
        QBUser user = (QBUser) o;
        Logger.debug("updateUser onSuccessUpdate, fullName=[%s]", user.getFullName());
    }

}
