package com.synelix.vume.network.ddb.models;

/**
 * Holds only a privacy flag set at construction.
 */
public class Privacy {
    private boolean isPrivate;

    public Privacy(boolean isPrivate) {
        this.isPrivate = isPrivate;
    }
}
