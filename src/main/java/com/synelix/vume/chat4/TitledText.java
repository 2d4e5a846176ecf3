/*
 * Only the encrypted form of the text is stored, computed once in the constructor, so getText
 * returns the encrypted string; implementing Serializable lets both strings be written out
 * together.
 */
package com.synelix.vume.chat4;

import com.synelix.vume.utils.AppUtils;

import java.io.Serializable;

/**
 * A title with a text kept encrypted (AppUtils.encrypt), e.g. the e-mail and password handed from
 * sign-up to sign-in; the receiver decrypts the text with AppUtils.decrypt.
 */
public class TitledText implements Serializable {

    private final String title;
    private final String text;

    public TitledText(String title, String plainText) {
        this.title = title;
        this.text = AppUtils.encrypt(plainText);
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }
}
