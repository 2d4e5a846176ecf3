// Stand-in for the QuickBlox Android SDK 3.x (not served by any registry): written from the app's calls, state kept in process by QBStore.
package com.quickblox.messages.services;

import android.content.Context;

import com.quickblox.auth.session.QBSettings;
import com.quickblox.core.SubscribePushStrategy;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.core.server.QBStore;

/** Push subscription for the signed-in user; no push server runs here, so the subscription is only recorded. */
public class SubscribeService {
    public static void subscribeToPushes(Context context, boolean forceSubscribe) {
        QBSettings settings = QBSettings.getInstance();
        QBPushManager manager = QBPushManager.getInstance();
        if (!settings.isEnablePushNotification() || settings.getSubscribePushStrategy() == SubscribePushStrategy.NEVER
                || (manager.isSubscribedToPushes() && !forceSubscribe)) {
            return;
        }
        try {
            QBStore.get().requireSession();
            manager.subscriptionCreated();
        } catch (QBResponseException e) {
            manager.subscriptionError(e, e.getHttpStatusCode());
        }
    }

    public static void unSubscribeFromPushes(Context context) {
        QBPushManager.getInstance().subscriptionDeleted();
    }
}
