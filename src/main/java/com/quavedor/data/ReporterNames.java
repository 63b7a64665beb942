package com.quavedor.data;

/** Rules for reporter usernames and public names. */
public final class ReporterNames {
    /** True for a non-empty string of the letters A-Z and a-z alone; no digits, spaces or accents. */
    public static boolean isEnglishLettersOnly(String value) {
        if (value.isEmpty()) return false;
        for (int index = 0; index < value.length(); index++) {
            char character = value.charAt(index);
            if ((character < 'A' || character > 'Z') && (character < 'a' || character > 'z')) return false;
        }
        return true;
    }

    private ReporterNames() {}
}
