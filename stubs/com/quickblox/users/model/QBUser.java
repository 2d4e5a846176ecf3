// Stand-in for the QuickBlox Android SDK 3.x (not served by any registry): written from the app's calls, state kept in process by QBStore.
package com.quickblox.users.model;

import com.quickblox.core.model.QBEntity;

/**
 * Holds only login, password and full name, while the SDK's QBUser also carries email, phone and
 * more.
 */
public class QBUser extends QBEntity {
    private String login;
    private String password;
    private String fullName;

    public QBUser(String login, String password) {
        this.login = login;
        this.password = password;
    }

    public String getLogin() {
        return login;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }
}
