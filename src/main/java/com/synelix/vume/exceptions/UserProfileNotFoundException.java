/*
 * Checked exception with a fixed message; BaseLoginFragment.onErrorLoadingUser matches it by exact
 * class.
 */
package com.synelix.vume.exceptions;

public class UserProfileNotFoundException extends Exception {

    public UserProfileNotFoundException() {
        super("User profile not found!");
    }
}
