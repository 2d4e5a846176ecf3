// Stand-in for the QuickBlox Android SDK 3.x (not served by any registry): written from the app's calls, state kept in process by QBStore.
package com.quickblox.chat.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class QBPrivacyList implements Serializable {
    private String name;
    private ArrayList<QBPrivacyListItem> items;
    private boolean defaultList;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<QBPrivacyListItem> getItems() {
        return items;
    }

    public void setItems(List<QBPrivacyListItem> items) {
        this.items = items == null ? null : new ArrayList<>(items);
    }

    public boolean isDefaultList() {
        return defaultList;
    }

    public void setDefaultList(boolean defaultList) {
        this.defaultList = defaultList;
    }
}
