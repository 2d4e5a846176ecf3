/*
 * Login methods, each paired with the string that getValue returns; NONE's string is empty.
 */
package com.synelix.vume.model.auth;

public enum  AuthType {
    NONE (""),
    EMAIL("E-mail");

    private String mValue;

    AuthType(String value){
        mValue =value;
    }

    public String getValue(){
        return mValue;
    }


}
