/*
 * Gson fills the boolean sent from the reply; true makes the reset handler report success.
 */
package com.synelix.vume.network.auth;

public class PasswordResetResponse {
    private boolean sent;

    public PasswordResetResponse(boolean sent) {
        this.sent = sent;
    }

    public boolean isSent() {
        return sent;
    }
}
