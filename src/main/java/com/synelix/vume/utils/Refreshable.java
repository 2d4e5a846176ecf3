/*
 * Single-method callback with no arguments and no result; what refresh does is up to each
 * implementer.
 */
package com.synelix.vume.utils;

public interface Refreshable {
    void refresh();
}
