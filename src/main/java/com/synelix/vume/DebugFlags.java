/*
 * Holds a global true flag; parseBoolean keeps it from compile-time inlining.
 */
package com.synelix.vume;

public final class DebugFlags {
    public static final boolean enabled = Boolean.parseBoolean("true");
}
