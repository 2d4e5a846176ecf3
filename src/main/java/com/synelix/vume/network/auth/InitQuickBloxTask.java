/*
 * Signs the current user into QuickBlox and its chat service, letting any number of waiting
 * listeners share one run. execute makes sure SessionManager holds a QBUser and then calls
 * signInQuickBlox. An HTTP 401 from sign-in triggers signUpQuickBlox, whose success signs in
 * again; a successful sign-in stores the user and logs into chat. All state is static: a flag
 * blocks a second run while one is in progress, and a list collects listeners. onTaskSuccess and
 * onTaskFailure each clear the flag, then notify and drop every listener. getInstance must be
 * called first, because it creates the listener list.
 */
package com.synelix.vume.network.auth;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.synelix.vume.chat3.ChatMessageManager;
import com.synelix.vume.chat3.ChatSessionManager;
import com.synelix.vume.chat3.QuickBloxUserHelper;
import com.synelix.vume.prefs.SessionManager;
import com.synelix.vume.utils.ErrorReporter;
import com.quickblox.chat.QBChatService;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.users.model.QBUser;

import timber.log.Timber;

import java.util.ArrayList;
import java.util.List;

import kotlinx.coroutines.CoroutineScope;

public class InitQuickBloxTask {
    private static InitQuickBloxTask sTask;
    private static List<InitQuickBloxListener> sTaskListenerList;
    private static boolean isTaskExecuting;

    /**
     * Mutates and returns the same user object, filling the password from QuickBloxUserHelper only
     * when none is set; a user that already has a password keeps it.
     */
    private QBUser configureQBUser(QBUser qbUser) {
        if (qbUser.getPassword() == null) {
            qbUser.setPassword(QuickBloxUserHelper.getQuickBloxPassword());
        }
        return qbUser;
    }

    public static InitQuickBloxTask getInstance() {
        if (sTask == null) {
            sTask = new InitQuickBloxTask();
        }
        if (sTaskListenerList == null) {
            sTaskListenerList = new ArrayList<>();
        }
        return sTask;
    }

    /**
     * Skips the chat login when QBChatService already reports a session and finishes the run as a
     * success.
     */
    private void loginChatService(@NonNull final QBUser qbUser) {
        if (QBChatService.getInstance().isLoggedIn()) {
            ErrorReporter.logEvent("Quickblox", "QBChatService logged in: true");
            onTaskSuccess();
            return;
        }

        ChatSessionManager.getInstance().loginChat(qbUser, new QBEntityCallback<Object>() {
            @Override
            public void onSuccess(Object result, Bundle params) {
                Timber.d("loginChatService: onSuccessUpdate");
                ErrorReporter.logEvent("Quickblox", "log in chat success");
                onTaskSuccess();
            }

            @Override
            public void onError(QBResponseException error) {
                Timber.e("loginChatService: onError: error=[%s]", error.getMessage());
                ErrorReporter.logEvent("Quickblox", String.format("Log in chat error: %s",
                        error.getMessage()));

                // This is an exact match against entries in the error list; any other entry fails
                // the run.
                if (error.getErrors()
                        .contains("You have already logged in chat")) {
                    // Being logged in already counts as success
                    ErrorReporter.logEvent("Quickblox", "Logged in chat");
                    onTaskSuccess();
                } else {
                    onTaskFailure(error);
                }
            }
        });
    }

    /**
     * Clears the executing flag before notifying, so a listener may start a new execute() from
     * inside its callback; the list is copied and cleared before notifying, so listeners added
     * during notification are kept for the new run.
     */
    private synchronized void onTaskFailure(QBResponseException error) {
        isTaskExecuting = false;
        Timber.d("onTaskFailure: sTaskListenerList size=[%s]", sTaskListenerList.size());
        List<InitQuickBloxListener> listeners = new ArrayList<>(sTaskListenerList);
        sTaskListenerList.clear();
        for (InitQuickBloxListener listener : listeners) {
            listener.onInitQBError(error);
        }
    }

    /**
     * Starts chat message listening before listeners hear of success, then clears the flag and
     * copies and clears the list in the same order as onTaskFailure.
     */
    private synchronized void onTaskSuccess() {
        Timber.d("onTaskSuccess: sTaskListenerList size=[%s]", sTaskListenerList.size());
        isTaskExecuting = false;
        ChatMessageManager.getInstance().getHelper().startListening((CoroutineScope) null);
        List<InitQuickBloxListener> listeners = new ArrayList<>(sTaskListenerList);
        sTaskListenerList.clear();
        for (InitQuickBloxListener listener : listeners) {
            listener.onInitQBSuccess();
        }
    }

    /**
     * qbUser is configured in place, so after a 401 the user handed to signUpQuickBlox already
     * carries its password.
     */
    private void signInQuickBlox(@NonNull final QBUser qbUser) {
        final QBUser confQBUser = configureQBUser(qbUser);

        ChatSessionManager.getInstance().signIn(confQBUser, new QBEntityCallback<QBUser>() {
            @Override
            public void onSuccess(QBUser result, Bundle params) {
                Timber.d("signInQuickBlox: success");
                // Stores the server's user, with a password filled in if it has none, so later
                // runs can reuse it from SessionManager.
                SessionManager.getInstance()
                        .setQbUser(configureQBUser(result));
                loginChatService(result);
            }

            @Override
            public void onError(QBResponseException error) {
                Timber.e("signInQuickBlox: exception=[%s]", error.getMessage());
                // Only a 401 leads to sign-up; every other status fails the run.
                if (error.getHttpStatusCode() == 401) {
                    signUpQuickBlox(qbUser);
                } else {
                    onTaskFailure(error);
                }
            }
        });
    }

    /**
     * A sign-up error ends the run through onTaskFailure, while success passes the returned user
     * back to signInQuickBlox.
     */
    private void signUpQuickBlox(@NonNull final QBUser qbUser) {
        //The user is not a QuickBlox users, you have to signUp the user first.
        ChatSessionManager.getInstance().signUp(configureQBUser(qbUser), new QBEntityCallback<QBUser>() {
            @Override
            public void onSuccess(QBUser result, Bundle params) {
                ErrorReporter.logEvent("Quickblox", "Sign up: success");
                Timber.d("signUpQuickBlox: success");
                /*No need setQBUser for the new User. This will be handled when login into QB*/
                signInQuickBlox(result);
            }

            @Override
            public void onError(QBResponseException e) {
                Timber.e("signUpQuickBlox: exception=[%s]", e.getMessage());
                ErrorReporter.logEvent("Quickblox", String.format("Sign up error:%s",
                        e.getMessage()));
                onTaskFailure(e);
            }
        });
    }

    /**
     * Ignores null and any listener already present by equals, so a listener registered twice is
     * notified once.
     */
    public synchronized void addTaskListener(InitQuickBloxListener listener) {
        Timber.d("addTaskListener: listener=[%s]", listener);
        if (listener != null && !sTaskListenerList.contains(listener)) {
            sTaskListenerList.add(listener);
        }
    }

    public void execute(@NonNull String mUserIdentityId) {
        execute(mUserIdentityId, null);
    }

    /**
     * True from the start of execute until onTaskSuccess or onTaskFailure runs.
     */
    public boolean isExecuting() {
        return isTaskExecuting;
    }

    public void execute(@NonNull String mUserIdentityId, @Nullable InitQuickBloxListener listener) {
        addTaskListener(listener);
        // A call that arrives during a run only registers its listener. Its identity id is
        // ignored, and its listener gets the outcome of the run already in progress.
        if (isTaskExecuting) {
            Timber.d("execute<RETURNED>");
            return;
        }
        Timber.d("execute: mUserIdentityId=[%s]", mUserIdentityId);
        isTaskExecuting = true;

        SessionManager mgr = SessionManager.getInstance();
        // When a QBUser is already stored, it is reused as is and mUserIdentityId is not read at
        // all.
        if (mgr.getQbUser() == null) { //new user
            QBUser newSignupUser = QuickBloxUserHelper.createQuickBloxUser(mUserIdentityId);
            mgr.setQbUser(newSignupUser);
        }

        signInQuickBlox(mgr.getQbUser());
    }

    /**
     * Each listener registered before a run ends gets one of these calls when it ends and is then
     * removed; it must register again to hear about a later run.
     */
    public interface InitQuickBloxListener {
        void onInitQBError(QBResponseException e);

        void onInitQBSuccess();
    }

}
