// Stand-in for the QuickBlox Android SDK 3.x (not served by any registry): written from the app's calls, state kept in process by QBStore.
package com.quickblox.chat.request;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class QBDialogRequestBuilder {
    private final List<Integer> added = new ArrayList<>();
    private final List<Integer> removed = new ArrayList<>();

    public QBDialogRequestBuilder addUsers(Integer... userIds) {
        added.addAll(Arrays.asList(userIds));
        return this;
    }

    public QBDialogRequestBuilder removeUsers(int[] userIds) {
        for (int id : userIds) {
            removed.add(id);
        }
        return this;
    }

    public List<Integer> getAddedUsers() {
        return added;
    }

    public List<Integer> getRemovedUsers() {
        return removed;
    }
}
