package com.quavedor.data;

import java.util.Locale;

/** The reactions a reader can leave on an article; each reader holds at most one per article. */
public enum ArticleReaction {
    LIKE("Like"),
    IMPORTANT("Important"),
    FUNNY("Funny"),
    SUSPICIOUS("Suspicious"),
    BREAKING_NEWS("Breaking");

    private final String displayName;

    ArticleReaction(String displayName) {
        this.displayName = displayName;
    }

    public String displayName() { return displayName; }

    /** Names come from packets and saves, so an unknown name counts as a LIKE. */
    public static ArticleReaction safeValueOf(String name) {
        try {
            return valueOf(name.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException exception) {
            return LIKE;
        }
    }
}
