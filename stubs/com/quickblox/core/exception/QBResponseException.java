// Stand-in for the QuickBlox Android SDK 3.x (not served by any registry): written from the app's calls, state kept in process by QBStore.
package com.quickblox.core.exception;

import java.util.Collections;
import java.util.List;

public class QBResponseException extends Exception {
    private final int httpStatusCode;
    private final List<String> errors;

    public QBResponseException(String error) {
        this(0, error);
    }

    public QBResponseException(int httpStatusCode, String error) {
        super(error);
        this.httpStatusCode = httpStatusCode;
        this.errors = Collections.singletonList(error);
    }

    public List<String> getErrors() {
        return errors;
    }

    public int getHttpStatusCode() {
        return httpStatusCode;
    }
}
