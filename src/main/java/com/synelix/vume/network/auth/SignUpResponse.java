/*
 * Gson fills the boolean created from the reply; false is reported as an existing account.
 */
package com.synelix.vume.network.auth;

public class SignUpResponse {
    private boolean created;

    public SignUpResponse(boolean created) {
        this.created = created;
    }

    public boolean isCreated() {
        return created;
    }
}
