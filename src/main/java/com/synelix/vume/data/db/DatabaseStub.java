/*
 * Declares an empty class with no fields or methods.
 */
package com.synelix.vume.data.db;

public class DatabaseStub {
}
