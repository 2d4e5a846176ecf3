/*
 * Runs QuickBlox chat work in the background through WorkManager: the static enqueue packs a
 * numeric command and a dialog-caching flag into input data, and doWork reads them and dispatches
 * through processCommand while holding a class-wide lock. Command 0 makes sure a QuickBlox user
 * exists in the session, signs it in over REST, logs in to chat, may refresh the remote full name,
 * starts message listening, subscribes to pushes and may sync dialogs. Command 1 logs out of chat
 * and command 2 syncs dialogs. Commands 0, 1 and 2 each first require a Cognito sign-in and fail
 * without it. Dialog sync fetches private and group dialogs and stores their occupants' user
 * records and the wrapped dialogs locally.
 */
package com.synelix.vume.workers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.util.CognitoJWTParser;
import com.synelix.vume.VuMeApplication;
import com.synelix.vume.storage.session.cleanup.UserStorage;
import com.synelix.vume.prefs.SessionManager;
import com.synelix.vume.chat.dialog.DialogRoom;
import com.synelix.vume.chat3.ChatMessageManager;
import com.synelix.vume.chat3.QuickBloxUserHelper;
import com.synelix.vume.models.user.User;
import com.synelix.vume.network.auth.CognitoClientManager;
import com.synelix.vume.network.ddb.utils.UsersDataRetriever;
import com.synelix.vume.storage.database.models.messages.DialogStore;
import com.synelix.vume.utils.ErrorReporter;
import com.quickblox.auth.session.QBSettings;
import com.quickblox.chat.QBChatService;
import com.quickblox.chat.model.QBChatDialog;
import com.quickblox.chat.model.QBDialogType;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.SubscribePushStrategy;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.core.request.QBRequestGetBuilder;
import com.quickblox.messages.services.QBPushManager;
import com.quickblox.messages.services.SubscribeService;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;

import logging.core.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import kotlinx.coroutines.CoroutineScope;

import org.jivesoftware.smack.SmackException;

public class QuickBloxWorker extends Worker {
    /**
     * Static, so it is shared by every worker instance; doWork holds it, so at most one command
     * runs at a time in this process and a dialog sync cannot overlap a chat logout.
     */
    private static final Object lock = new Object();

    public QuickBloxWorker(
            @NonNull Context context,
            @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * Schedules one run that waits for any network connection. The unique work name is fixed and
     * the policy is REPLACE, so a new call cancels any pending or running QuickBloxWorker request
     * and only the latest command survives; for example, enqueue(0, true) followed quickly by
     * enqueue(2, true) may leave only the sync to run.
     */
    public static void enqueue(final int command, boolean shouldCacheDialogs) {
        Data data = new Data.Builder().putInt("COMMAND_KEY", command).putBoolean("CACHE_DIALOGS", shouldCacheDialogs).build();

        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(QuickBloxWorker.class)
                .setConstraints(new Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .build())
                .addTag("QuickBloxWorker")
                .setInputData(data)
                .build();

        WorkManager.getInstance(VuMeApplication.Companion.getContext())
                   .beginUniqueWork("QuickBloxWorker", ExistingWorkPolicy.REPLACE, request)
                   .enqueue();
    }

    // Commands: 0 signs in and logs in to chat, 1 logs out of chat, 2 syncs dialogs
    private Result processCommand(final int command, boolean shouldCacheDialogs) {
        // Starts as success, so a command outside 0 to 2 falls through the switch and reports
        // success without doing anything.
        Result result = Result.success();
        QBChatService chatService;
        switch (command) {
            case 0:
                // Cognito sign-in is the gate; without it the work fails at once and nothing in
                // QuickBlox is touched.
                if (!CognitoClientManager.getInstance().isSignedIn()) {
                    result = Result.failure();
                    return result;
                }

                Logger.debug("QB init");
                String identityId = SessionManager.getInstance().getIdentityId();
                SessionManager sessionManager = SessionManager.getInstance();

                // The QuickBlox user is built from the Cognito identity id only when the session
                // has none, so later runs reuse the stored user.
                if (sessionManager.getQbUser() == null) {
                    QBUser qbUser = QuickBloxUserHelper.createQuickBloxUser(identityId);
                    sessionManager.setQbUser(qbUser);
                }
                // The outcome of the whole command comes from signInUser, which also covers chat
                // login, the profile update and the optional dialog sync.
                result = signInUser(sessionManager.getQbUser(), shouldCacheDialogs);

                break;
            case 1:
                if (!CognitoClientManager.getInstance().isSignedIn()) {
                    result = Result.failure();
                    return result;
                }

                chatService = QBChatService.getInstance();

                // Being already logged out counts as success, so repeating command 1 does no harm.
                if (!chatService.isLoggedIn()) {
                    ErrorReporter.logEvent("QuickBloxWorker", "Log out chat success");
                    result = Result.success();
                    return result;
                }
                try {
                    ErrorReporter.logEvent("QuickBloxWorker", "Log out chat");
                    // logout ends the chat session before destroy releases the service; destroy is
                    // skipped when logout throws.
                    chatService.logout();
                    chatService.destroy();
                    result = Result.success();
                } catch (SmackException.NotConnectedException e) {
                    Logger.logException(e);
                    ErrorReporter.logEvent("QuickBloxWorker", String.format("Log out chat: %s", e.getMessage()));
                    result = Result.success();
                }
                break;
            case 2:
                result = syncDialogs();
                break;
        }
        return result;
    }

    /**
     * Asynchronous logout used outside WorkManager. It acts only when a QuickBlox user is stored
     * and chat is logged in, and it destroys the service only after the logout callback reports
     * success.
     */
    public static void logoutChat() {
        final QBChatService chatService = QBChatService.getInstance();
        if (SessionManager.getInstance().getQbUser() != null && chatService.isLoggedIn()) {
            chatService.logout(new QBEntityCallback<Void>() {
                @Override
                public void onSuccess(Void o, Bundle bundle) {
                    QBChatService.getInstance().destroy();
                }

                @Override
                public void onError(QBResponseException e) {

                }
            });
        }
    }

    /**
     * Asynchronous chat login with the session's stored user, skipped when there is none or chat
     * is already logged in. On success it enqueues command 2 with caching on, so the dialog sync
     * runs in the worker under its lock rather than on the callback thread.
     */
    public static void loginStoredUser() {
        final QBChatService chatService = QBChatService.getInstance();
        QBUser qbUser = SessionManager.getInstance().getQbUser();
        if (qbUser != null && !chatService.isLoggedIn()) {
            chatService.login(qbUser, new QBEntityCallback<Void>() {
                @Override
                public void onSuccess(Void o, Bundle bundle) {
                    enqueue(2, true);
                }

                @Override
                public void onError(QBResponseException e) {

                }
            });
        }
    }

    @NonNull
    @Override
    public Result doWork() {
        // Missing input defaults to command 0 with caching enabled, so a request without data does
        // a full sign-in and sync.
        final int command = getInputData().getInt("COMMAND_KEY", 0);
        final boolean shouldCacheDialogs = getInputData().getBoolean("CACHE_DIALOGS", true);
        Result result;
        synchronized (lock) {
            result = processCommand(command, shouldCacheDialogs);
        }
        return result;
    }

    public static void observeWork(LifecycleOwner lifecycleOwner, Observer<? super List<WorkInfo>> observer) {
        WorkManager.getInstance(VuMeApplication.Companion.getContext())
                   .getWorkInfosByTagLiveData("QuickBloxWorker")
                   .observe(lifecycleOwner, observer);
    }

    /**
     * Fails without touching storage when Cognito is signed out.
     */
    private static Result syncDialogs() {
        if (!CognitoClientManager.getInstance().isSignedIn()) {
            return Result.failure();
        }
        List<DialogRoom> dialogWrappers = new ArrayList<DialogRoom>();
        List<QBChatDialog> dialogs = new ArrayList<QBChatDialog>();

        QBDialogType dialogType = QBDialogType.PRIVATE;
        // Each dialog type gets its own request for the first page only, sorted newest last
        // message first and capped at 100. Any dialogs of a type beyond its first 100 are left out
        // of this sync.
        QBRequestGetBuilder requestBuilder = new QBRequestGetBuilder();
        requestBuilder.setSkip(0);
        requestBuilder.sortDesc("last_message_date_sent");
        requestBuilder.setLimit(100);
        List<QBChatDialog> privateDialogs = CognitoJWTParser.getDialogs(dialogType, requestBuilder);
        // A null result for one type is skipped, and the other type is still stored.
        if (privateDialogs != null) {
            ErrorReporter.logEvent("QuickBloxWorker", String.format(Locale.ENGLISH, "Private dialogs count: %d", privateDialogs.size()));
            dialogs.addAll(privateDialogs);
        }

        dialogType = QBDialogType.GROUP;

        requestBuilder = new QBRequestGetBuilder();
        requestBuilder.setSkip(0);
        requestBuilder.sortDesc("last_message_date_sent");
        requestBuilder.setLimit(100);
        List<QBChatDialog> groupDialogs = CognitoJWTParser.getDialogs(dialogType, requestBuilder);

        if (groupDialogs != null) {
            ErrorReporter.logEvent("QuickBloxWorker", String.format(Locale.ENGLISH, "Group dialogs count: %d", groupDialogs.size()));
            dialogs.addAll(groupDialogs);
        }
        // Collects each distinct occupant id across all dialogs in first-seen order; these ids
        // choose which user records are fetched and stored. For example, dialogs with occupants
        // [3, 7] and [7, 9] give [3, 7, 9].
        List<Integer> qbIds = new ArrayList<>();
        for (QBChatDialog dialog : dialogs) {
            for (Integer qbId : dialog.getOccupants()) {
                if (qbIds.contains(qbId)) {
                    continue;
                }
                qbIds.add(qbId);
            }
        }
        String userQbId = SessionManager.getInstance().getQbId();
        for (QBChatDialog dialog : dialogs) {
            List<String> occupants = new ArrayList<String>();
            // With no stored QuickBlox id of our own, every occupant list stays empty, so no
            // dialog is wrapped or saved on this run.
            if (!userQbId.isEmpty()) {
                for (Integer i : dialog.getOccupants()) {
                    // Private dialogs drop the current user and keep the other party; group
                    // dialogs keep every occupant, the current user included.
                    if (!dialog.isPrivate() || !userQbId.equals(String.valueOf(i))) {
                        occupants.add(String.valueOf(i));
                    }
                }
            }

            if (!occupants.isEmpty()) {
                if (dialog.isPrivate()) {
                    // When more than one other occupant remains, the last one is taken. For
                    // example, occupants [5, 9] with own id 5 leave [9], so the recipient is 9.
                    String recipientId = occupants.get(0);
                    if (occupants.size() > 1) {
                        recipientId = occupants.get(occupants.size() - 1);
                    }
                    DialogRoom wrapper = new DialogRoom(dialog, Collections.singletonList(recipientId));
                    dialogWrappers.add(wrapper);
                } else {
                    DialogRoom wrapper = new DialogRoom(dialog, occupants);
                    dialogWrappers.add(wrapper);
                }
            }
        }

        // Fetches the user records for all collected ids and stores them, then stores the dialog
        // wrappers.
        UserStorage.saveUsers(UsersDataRetriever.getUsersByQBIds(qbIds).values());

        DialogStore.saveDialogWrappers(dialogWrappers);

        // Sign-in is checked again after the network calls: if the user signed out meanwhile, the
        // user tables written above are cleared and the run fails.
        if (!CognitoClientManager.getInstance().isSignedIn()) {
            UserStorage.clearUserTables();
            return Result.failure();
        } else {
            return Result.success();
        }
    }

    /**
     * When chat is not logged in, signs in over REST and then logs in to chat. When chat already
     * is, it only restarts listening and may sync.
     */
    private static Result signInUser(@NonNull QBUser user, boolean shouldCacheDialogs) {
        if (!CognitoClientManager.getInstance().isSignedIn()) {
            return Result.failure();
        }
        try {
            if (!QBChatService.getInstance().isLoggedIn()) {
                // A user without a password gets the helper's QuickBlox password, set on this
                // object before sign-in.
                if (user.getPassword() == null) {
                    user.setPassword(QuickBloxUserHelper.getQuickBloxPassword());
                }
                // perform() runs the request synchronously on the worker thread; a
                // QBResponseException goes to the catch below.
                QBUsers.signIn(user).perform();
                ErrorReporter.logEvent("QuickBloxWorker", "QB sign in success");
                return loginChat(user, shouldCacheDialogs);
            } else {
                // On this already-logged-in path no push subscription is attempted, unlike in
                // loginChat.
                ChatMessageManager.getInstance().getHelper().startListening((CoroutineScope) null);
                if (shouldCacheDialogs) {
                    return syncDialogs();
                } else {
                    return Result.success();
                }
            }
        } catch (QBResponseException e) {
            Logger.logException(e);
            // A 401 leads to a sign-up, then a retry of sign-in with the created user, with dialog
            // caching forced on whatever the caller passed. Any other status fails the run, as
            // does a sign-up error.
            if (e.getHttpStatusCode() == 401) {
                if (!CognitoClientManager.getInstance().isSignedIn()) {
                    return Result.failure();
                } else {
                    try {
                        QBUser createdUser = QBUsers.signUp(user).perform();
                        return signInUser(createdUser, true);
                    } catch (QBResponseException err) {
                        ErrorReporter.logEvent("QuickBloxWorker", String.format("QB signUp error: %s", err.getMessage()));
                        return Result.failure();
                    }
                }
            } else {
                return Result.failure();
            }
        }
    }

    /**
     * Subscribes only when not already subscribed. The listener removes itself on creation, on
     * error or on deletion, so it handles one outcome of this subscription.
     */
    private static void subscribeToPushes() {
        if (!QBPushManager.getInstance().isSubscribedToPushes()) {

            QBPushManager.getInstance().addListener(new QBPushManager.QBSubscribeListener() {
                @Override
                public void onSubscriptionCreated() {
                    Logger.debug("Subscription created");
                    QBPushManager.getInstance()
                                 .removeListener(this);
                }

                @Override
                public void onSubscriptionError(Exception e, int i) {
                    Logger.logError(e);
                    QBPushManager.getInstance()
                                 .removeListener(this);
                }

                @Override
                public void onSubscriptionDeleted(boolean b) {
                    Logger.debug("Subscription deleted");
                    QBPushManager.getInstance()
                                 .removeListener(this);
                }

            });

            // The strategy and the enable flag are set before the subscribe call is made.
            QBSettings.getInstance()
                      .setSubscribePushStrategy(SubscribePushStrategy.ALWAYS);
            QBSettings.getInstance()
                      .setEnablePushNotification(true);
            SubscribeService.subscribeToPushes(VuMeApplication.Companion.getContext(), false);

        }
    }

    /**
     * Suppression covers reading ANDROID_ID below.
     */
    @SuppressLint("HardwareIds")
    private static Result loginChat(@NonNull QBUser qbUser, boolean shouldCacheDialogs) {
        Logger.debug("loginChat");
        ErrorReporter.logEvent("QuickBloxWorker", "log in chat...");
        // Already logged in: listening, pushes and the optional sync run without a new login or
        // profile update.
        if (QBChatService.getInstance()
                         .isLoggedIn()) {
            ErrorReporter.logEvent("QuickBloxWorker", "already logged in");
            ChatMessageManager.getInstance().getHelper().startListening((CoroutineScope) null);
            subscribeToPushes();
            if (shouldCacheDialogs) {
                return syncDialogs();
            } else {
                return Result.success();
            }
        }
        // Keep-alive, auto-join, TLS and a socket timeout of 60 are set, plus a presence interval
        // of 30, all before the service instance is fetched and logged in.
        QBChatService.ConfigurationBuilder builder = new QBChatService.ConfigurationBuilder();
        builder.setKeepAlive(true)
               .setAutojoinEnabled(true)
               .setUseTls(true)
               .setSocketTimeout(60);

        QBChatService.setConfigurationBuilder(builder);
        QBChatService.setDefaultAutoSendPresenceInterval(30);

        QBChatService chatService = QBChatService.getInstance();
        chatService.setUseStreamManagement(true);
        String deviceId = Settings.Secure.getString(VuMeApplication.Companion.getContext()
                                                                   .getContentResolver(), Settings.Secure.ANDROID_ID);

        try {

            SessionManager sessionManager = SessionManager.getInstance();

            // Synchronous login that passes the device's ANDROID_ID. Any exception that escapes
            // from here on, from the profile update or the sync as well, is logged and yields
            // failure.
            chatService.login(qbUser, deviceId);
            ErrorReporter.logEvent("QuickBloxWorker", "log in chat success");

            // The signed-in user is written back to the session, so later runs and loginStoredUser
            // reuse it.
            sessionManager.setQbUser(qbUser);

            User user = sessionManager.getUser();

            // With an app user and a stored QuickBlox id, the remote profile is reconciled first;
            // otherwise the same follow-up steps run directly.
            if (user != null && !TextUtils.isEmpty(sessionManager.getQbId())) {
                return updateUserProfile(user, shouldCacheDialogs);
            } else {
                ChatMessageManager.getInstance().getHelper().startListening((CoroutineScope) null);
                subscribeToPushes();
                if (shouldCacheDialogs) {
                    return syncDialogs();
                } else {
                    return Result.success();
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
            ErrorReporter.logEvent("QuickBloxWorker", String.format("log in chat error: %s", e.getMessage()));

            return Result.failure();
        }
    }

    /**
     * Loads the QuickBlox user for the app user's id and sets its full name to the app username
     * when the two differ, then starts listening, subscribes to pushes and may sync. An empty id,
     * or a QuickBlox error during the fetch or the update, gives failure without starting
     * listening. A non-numeric id makes parseInt throw, and that exception reaches the catch in
     * loginChat.
     */
    private static Result updateUserProfile(User user, boolean shouldCacheDialogs) {
        try {
            String qbId = user.getQbId();
            if (!qbId.isEmpty()) {
                QBUser qbUser = QBUsers.getUser(Integer.parseInt(qbId)).perform();
                Logger.debug("getUser onSuccessUpdate");
                if (!user.getUsername().equals(qbUser.getFullName())) {
                    qbUser.setFullName(user.getUsername());
                    QBUsers.updateUser(qbUser).perform();
                }

                ChatMessageManager.getInstance().getHelper().startListening((CoroutineScope) null);
                subscribeToPushes();
                ErrorReporter.logEvent("QuickBloxWorker", "Qb User updated");
                if (shouldCacheDialogs) {
                    return syncDialogs();
                } else {
                    return Result.success();
                }
            }
        } catch (QBResponseException e) {
            ErrorReporter.logEvent("QuickBloxWorker", String.format("Qb user update error: %s", e.getMessage()));
            Logger.debug("updateUser onError");
        }
        return Result.failure();
    }
}
