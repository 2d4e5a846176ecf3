// Stand-in for the QuickBlox Android SDK 3.x (not served by any registry): written from the app's calls, state kept in process by QBStore.
package com.quickblox.messages;

import com.quickblox.core.server.Performer;
import com.quickblox.core.server.QBStore;
import com.quickblox.messages.model.QBEvent;

public class QBPushNotifications {
    public static Performer<QBEvent> createEvent(QBEvent event) {
        return new Performer<>(() -> QBStore.get().createEvent(event));
    }
}
