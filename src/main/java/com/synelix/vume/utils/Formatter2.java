/*
 * Turns locale codes into the names that languages use for themselves, through one shared
 * instance.
 */
package com.synelix.vume.utils;

import java.util.Locale;

/**
 * Formats locale codes for display.
 */
public final class Formatter2 {

    private static final Formatter2 INSTANCE = new Formatter2();

    private Formatter2() {
    }

    public static Formatter2 getInstance() {
        return INSTANCE;
    }

    /**
     * The language's own name for a code such as "es" or "pt-BR" ("Español", "Português (Brasil)"),
     * capitalised; an unknown code is returned as it is.
     */
    public String getDisplayName(String languageCode) {
        // Locale.forLanguageTag takes BCP 47 tags with hyphens, so "pt_BR" is rewritten to "pt-BR"
        // first.
        Locale locale = Locale.forLanguageTag(languageCode.replace('_', '-'));
        String name = locale.getDisplayName(locale);
        // A malformed tag gives an empty locale, whose display name is empty. Returning early also
        // keeps substring from failing on an empty string.
        if (name.isEmpty()) {
            return languageCode;
        }
        // Capitalises the first letter by the language's own case rules, so "español" becomes
        // "Español".
        return name.substring(0, 1).toUpperCase(locale) + name.substring(1);
    }
}
