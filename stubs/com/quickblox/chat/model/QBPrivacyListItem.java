// Stand-in for the QuickBlox Android SDK 3.x (not served by any registry): written from the app's calls, state kept in process by QBStore.
package com.quickblox.chat.model;

import java.io.Serializable;

public class QBPrivacyListItem implements Serializable {
    public enum Type { USER_ID }

    private Type type;
    private String valueForType;
    private boolean allow;
    private boolean mutualBlock;

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public String getValueForType() {
        return valueForType;
    }

    public void setValueForType(String valueForType) {
        this.valueForType = valueForType;
    }

    public boolean isAllow() {
        return allow;
    }

    public void setAllow(boolean allow) {
        this.allow = allow;
    }

    public boolean isMutualBlock() {
        return mutualBlock;
    }

    public void setMutualBlock(boolean mutualBlock) {
        this.mutualBlock = mutualBlock;
    }
}
