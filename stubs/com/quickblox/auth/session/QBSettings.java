// Stand-in for the QuickBlox Android SDK 3.x (not served by any registry): written from the app's calls, state kept in process by QBStore.
package com.quickblox.auth.session;

import com.quickblox.core.SubscribePushStrategy;

public class QBSettings {
    private static final QBSettings INSTANCE = new QBSettings();
    private boolean enablePushNotification = true;
    private SubscribePushStrategy subscribePushStrategy = SubscribePushStrategy.ALWAYS;

    public static QBSettings getInstance() {
        return INSTANCE;
    }

    public void setEnablePushNotification(boolean enable) {
        enablePushNotification = enable;
    }

    public boolean isEnablePushNotification() {
        return enablePushNotification;
    }

    public void setSubscribePushStrategy(SubscribePushStrategy strategy) {
        subscribePushStrategy = strategy;
    }

    public SubscribePushStrategy getSubscribePushStrategy() {
        return subscribePushStrategy;
    }
}
