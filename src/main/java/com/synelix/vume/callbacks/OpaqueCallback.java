/*
 * Empty interface with no methods; implementing it adds no obligations.
 */
package com.synelix.vume.callbacks;

public interface OpaqueCallback {

}
