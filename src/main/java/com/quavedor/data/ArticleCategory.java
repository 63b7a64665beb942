package com.quavedor.data;

import java.util.Locale;

/**
 * Section an article is filed under, also used as a reporter's specialty. Clients send the enum
 * name; the display name is what readers see and what search matches.
 */
public enum ArticleCategory {
    LOCAL("Local"),
    POLITICS("Politics"),
    ECONOMY("Economy"),
    EVENTS("Events");

    private final String displayName;

    ArticleCategory(String displayName) {
        this.displayName = displayName;
    }

    public String displayName() { return displayName; }

    /**
     * Names come from packets, so an unknown or mistyped name files the article under LOCAL
     * instead of failing the request.
     */
    public static ArticleCategory safeValueOf(String name) {
        try {
            return valueOf(name.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException exception) {
            return LOCAL;
        }
    }
}
