/*
 * An immutable holder of one message, set in the constructor and returned unchanged.
 */
package com.synelix.vume.imagepicker.core.model;

/**
 * Why a picked item was refused, as a message to show.
 */
public class ValidationError {

    private final String message;

    public ValidationError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
