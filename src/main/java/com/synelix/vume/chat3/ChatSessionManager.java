/*
 * Signs users in and up with QuickBlox, logs into chat, and runs a one-shot timer that logs chat
 * out. signIn and signUp use performAsync when the internet is connected or the caller is on the
 * main thread. Otherwise they block on the calling thread and pass the result to the same
 * callback. loginChat sets the chat configuration before logging in. setKeepAliveEnabled(true)
 * schedules a KeepAliveTask five seconds ahead, and that task logs out and clears the timer field
 * it shares with this class.
 */
package com.synelix.vume.chat3;

import androidx.annotation.NonNull;

import com.synelix.vume.VuMeApplication;
import com.synelix.vume.utils.ErrorReporter;
import com.synelix.vume.utils.KeyboardUtils;
import com.quickblox.chat.QBChatService;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;

import logging.core.Logger;

import java.util.Timer;

public class ChatSessionManager {

    /**
     * Package-private so that KeepAliveTask can cancel and clear it; null means no logout is
     * pending.
     */
    Timer keepAliveTimer;

    public static ChatSessionManager getInstance(){
        return SessionHolder.INSTANCE;
    }

    private static final class SessionHolder {
        private static final ChatSessionManager INSTANCE = new ChatSessionManager();
    }

    public void signIn(@NonNull QBUser qbUser,
                                 @NonNull QBEntityCallback<QBUser> userCallback){
        Logger.debug("signIn");
        ErrorReporter.logEvent("Quickblox", "Sign in...");
        // The blocking path is taken only off the main thread with no connection; a connected
        // caller on any thread gets the asynchronous call.
        if (VuMeApplication.Companion.getInstance().isInternetConnected() || KeyboardUtils.isMainThread()) {
            QBUsers.signIn(qbUser).performAsync(userCallback);
        } else {
            try {
                QBUser user = QBUsers.signIn(qbUser).perform();
                // Called synchronously with a null Bundle, so callbacks must tolerate a missing
                // bundle.
                userCallback.onSuccess(user, null);
            } catch (QBResponseException e) {
                userCallback.onError(e);
            }
        }
    }

    public void signUp(@NonNull QBUser qbUser,
                                 @NonNull QBEntityCallback<QBUser> userCallback){
        Logger.debug("signUp");
        ErrorReporter.logEvent("Quickblox", "Sign up...");
        if (VuMeApplication.Companion.getInstance().isInternetConnected() || KeyboardUtils.isMainThread()) {
            QBUsers.signUp(qbUser).performAsync(userCallback);
        } else {
            try {
                QBUser user = QBUsers.signUp(qbUser).perform();
                userCallback.onSuccess(user, null);
            } catch (QBResponseException e) {
                userCallback.onError(e);
            }
        }
    }

    public void loginChat(@NonNull QBUser currentUser,
                                    @NonNull QBEntityCallback callback){
        Logger.debug("loginChat");
        // The builder and presence interval are set before getInstance and login, so they are in
        // place when this login connects; the socket timeout is 60 and presence is sent every 30.
        QBChatService.ConfigurationBuilder builder = new QBChatService.ConfigurationBuilder();
        builder.setKeepAlive(true).setAutojoinEnabled(true).setUseTls(true).
                setSocketTimeout(60);
        QBChatService.setConfigurationBuilder(builder);
        QBChatService.setDefaultAutoSendPresenceInterval(30L);
        QBChatService chatService = QBChatService.getInstance();
        chatService.setUseStreamManagement(true);
        chatService.login(currentUser, callback);
    }

    /**
     * Enabling while a timer exists does nothing, so a repeated enable does not push the logout
     * back: enabling at 0 s and again at 3 s still fires at 5 s. Disabling cancels the pending
     * logout.
     */
    public void setKeepAliveEnabled(boolean isEnabled) {
        if (isEnabled) {
            if (keepAliveTimer == null) {
                keepAliveTimer = new Timer();
                // A single run after 5000 ms; no period is given, so it never repeats.
                keepAliveTimer.schedule(new KeepAliveTask(this), 5000L);
            }
        } else {
                if (keepAliveTimer != null) {
                keepAliveTimer.cancel();
                keepAliveTimer.purge();
                keepAliveTimer = null;
            }
        }
    }
}
