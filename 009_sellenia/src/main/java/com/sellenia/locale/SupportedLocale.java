package com.sellenia.locale;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The languages the user interface comes in: those that have a locale file (locale.properties is
 * English).
 */
public enum SupportedLocale {

    ENGLISH(Locale.ENGLISH, '.', false);

    public static final SupportedLocale DEFAULT = ENGLISH;

    /** The language tag that the system property "locale.override" sets, or null. */
    public static final String LOCALE_OVERRIDE_PROPERTY = System.getProperty("locale.override");

    private final Locale locale;
    private final char sentenceSeparator;
    private final boolean requiresUnicode;

    SupportedLocale(Locale locale, char sentenceSeparator, boolean requiresUnicode) {
        this.locale = locale;
        this.sentenceSeparator = sentenceSeparator;
        this.requiresUnicode = requiresUnicode;
    }

    public Locale getLocale() {
        return locale;
    }

    public char getSentenceSeparator() {
        return sentenceSeparator;
    }

    /** True when the language needs a font with more than Latin letters. */
    public boolean isRequiresUnicode() {
        return requiresUnicode;
    }

    public static List<Locale> getLocales() {
        List<Locale> locales = new ArrayList<>();
        for (SupportedLocale each : values()) {
            locales.add(each.locale);
        }
        return locales;
    }

    /** The supported locale of the same language, else the default. */
    public static SupportedLocale getForLocale(Locale locale) {
        for (SupportedLocale each : values()) {
            if (each.locale.getLanguage().equals(locale.getLanguage())) {
                return each;
            }
        }
        return DEFAULT;
    }

    /** The supported locale the program runs in. */
    public static SupportedLocale getCurrent() {
        return getForLocale(Locale.getDefault());
    }
}
