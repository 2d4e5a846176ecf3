// Stand-in for the QuickBlox Android SDK 3.x (not served by any registry): written from the app's calls, state kept in process by QBStore.
package com.quickblox.messages.services;

import com.quickblox.core.server.QBStore;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** This device's push subscription state and its listeners. */
public class QBPushManager {
    public interface QBSubscribeListener {
        void onSubscriptionCreated();

        void onSubscriptionError(Exception e, int resultCode);

        void onSubscriptionDeleted(boolean success);
    }

    private static final QBPushManager INSTANCE = new QBPushManager();
    private final List<QBSubscribeListener> listeners = new CopyOnWriteArrayList<>();
    private volatile boolean subscribed;

    public static QBPushManager getInstance() {
        return INSTANCE;
    }

    public boolean isSubscribedToPushes() {
        return subscribed;
    }

    public void addListener(QBSubscribeListener listener) {
        listeners.add(listener);
    }

    public void removeListener(QBSubscribeListener listener) {
        listeners.remove(listener);
    }

    void subscriptionCreated() {
        subscribed = true;
        QBStore.post(() -> {
            for (QBSubscribeListener l : listeners) {
                l.onSubscriptionCreated();
            }
        });
    }

    void subscriptionError(Exception e, int resultCode) {
        QBStore.post(() -> {
            for (QBSubscribeListener l : listeners) {
                l.onSubscriptionError(e, resultCode);
            }
        });
    }

    void subscriptionDeleted() {
        boolean wasSubscribed = subscribed;
        subscribed = false;
        QBStore.post(() -> {
            for (QBSubscribeListener l : listeners) {
                l.onSubscriptionDeleted(wasSubscribed);
            }
        });
    }
}
