/*
 * HTTP method names as constants, implicitly public, static and final.
 */
package com.synelix.vume.network.constants;

public interface CRUDConstants {
    String POST = "POST";
    String GET = "GET";
    String PUT = "PUT";
    String DELETE = "DELETE";
    String PATCH = "PATCH";
}
