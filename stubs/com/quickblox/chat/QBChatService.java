// Stand-in for the QuickBlox Android SDK 3.x (not served by any registry): written from the app's calls, state kept in process by QBStore.
package com.quickblox.chat;

import android.os.Bundle;

import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.core.server.QBStore;
import com.quickblox.users.model.QBUser;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The chat connection of this process, logged in as at most one user. There is no socket: login checks the user's
 * password against QBStore and messages go through QBStore. Connection listeners hear connected/authenticated on
 * login (with no XMPPConnection object to pass, so null) and connectionClosed on logout.
 */
public class QBChatService {
    public static class ConfigurationBuilder {
        private boolean keepAlive;
        private boolean autojoinEnabled;
        private boolean useTls;
        private int socketTimeout;

        public ConfigurationBuilder setKeepAlive(boolean keepAlive) {
            this.keepAlive = keepAlive;
            return this;
        }

        public ConfigurationBuilder setAutojoinEnabled(boolean autojoinEnabled) {
            this.autojoinEnabled = autojoinEnabled;
            return this;
        }

        public ConfigurationBuilder setUseTls(boolean useTls) {
            this.useTls = useTls;
            return this;
        }

        public ConfigurationBuilder setSocketTimeout(int socketTimeout) {
            this.socketTimeout = socketTimeout;
            return this;
        }
    }

    private static QBChatService instance;
    private static ConfigurationBuilder configuration = new ConfigurationBuilder();
    private static long defaultAutoSendPresenceInterval;

    private final List<ConnectionListener> connectionListeners = new CopyOnWriteArrayList<>();
    private boolean useStreamManagement;
    /** Seconds between presences while auto-sending, 0 when stopped. */
    private long autoSendPresenceInterval;

    public static synchronized QBChatService getInstance() {
        if (instance == null) {
            instance = new QBChatService();
        }
        return instance;
    }

    public static void setConfigurationBuilder(ConfigurationBuilder builder) {
        configuration = builder;
    }

    public static void setDefaultAutoSendPresenceInterval(long seconds) {
        defaultAutoSendPresenceInterval = seconds;
    }

    public boolean isLoggedIn() {
        return QBStore.get().chatUser() != null;
    }

    public void login(QBUser user, QBEntityCallback<Void> callback) {
        try {
            // This stub checks the login on the calling thread before returning, and posts only
            // the callback. The SDK's callback form of login connects in the background.
            QBStore.get().chatLogin(user);
            connected();
            QBStore.post(() -> callback.onSuccess(null, new Bundle()));
        } catch (QBResponseException e) {
            QBStore.post(() -> callback.onError(e));
        }
    }

    public void login(QBUser user, String resource) throws XMPPException, IOException, SmackException {
        if (isLoggedIn()) {
            throw new SmackException.AlreadyLoggedInException();
        }
        try {
            QBStore.get().chatLogin(user);
        } catch (QBResponseException e) {
            throw new SmackException(e.getMessage());
        }
        connected();
    }

    private void connected() {
        if (defaultAutoSendPresenceInterval > 0) {
            autoSendPresenceInterval = defaultAutoSendPresenceInterval;
        }
        for (ConnectionListener l : connectionListeners) {
            l.connected(null);
            l.authenticated(null, false);
        }
    }

    public void logout() throws SmackException.NotConnectedException {
        if (!isLoggedIn()) {
            throw new SmackException.NotConnectedException("Chat is not logged in");
        }
        QBStore.get().chatLogout();
        autoSendPresenceInterval = 0;
        for (ConnectionListener l : connectionListeners) {
            l.connectionClosed();
        }
    }

    public void logout(QBEntityCallback<Void> callback) {
        try {
            logout();
            QBStore.post(() -> callback.onSuccess(null, new Bundle()));
        } catch (SmackException.NotConnectedException e) {
            QBStore.post(() -> callback.onError(new QBResponseException(e.getMessage())));
        }
    }

    /** Drops the connection, its listeners and this instance; getInstance() then gives a fresh service. */
    public void destroy() {
        if (isLoggedIn()) {
            QBStore.get().chatLogout();
        }
        QBStore.get().clearListeners();
        connectionListeners.clear();
        synchronized (QBChatService.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }

    public void setUseStreamManagement(boolean useStreamManagement) {
        this.useStreamManagement = useStreamManagement;
    }

    public void startAutoSendPresence(long seconds) {
        autoSendPresenceInterval = seconds;
    }

    public void stopAutoSendPresence() {
        autoSendPresenceInterval = 0;
    }

    public void addConnectionListener(ConnectionListener listener) {
        if (listener != null && !connectionListeners.contains(listener)) {
            connectionListeners.add(listener);
        }
    }

    public void removeConnectionListener(ConnectionListener listener) {
        connectionListeners.remove(listener);
    }

    /** Null until logged in. */
    public QBRoster getRoster() {
        return isLoggedIn() ? new QBRoster() : null;
    }

    public QBPrivacyListsManager getPrivacyListsManager() {
        return new QBPrivacyListsManager();
    }

    /** Null until logged in. */
    public QBIncomingMessagesManager getIncomingMessagesManager() {
        return isLoggedIn() ? new QBIncomingMessagesManager() : null;
    }
}
