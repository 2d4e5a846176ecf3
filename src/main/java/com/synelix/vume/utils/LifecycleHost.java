/*
 * Interface with no methods, so implementing it adds no behavior.
 */
package com.synelix.vume.utils;

public interface LifecycleHost {
}
