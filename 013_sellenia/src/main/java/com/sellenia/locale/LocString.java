/*
 * Keeps one translatable string: its key, a set of tags and a list of translations, which
 * addTranslation holds to one entry per locale.
 */
package com.sellenia.locale;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/**
 * A string to translate: its key, its tags and its translations, at most one a locale.
 */
public class LocString {

    private String key;

    /**
     * An EnumSet iterates in declaration order, so SHORT always comes before ASSEMBLED, whatever
     * order they were added in.
     */
    private final Set<LocTag> tags = EnumSet.noneOf(LocTag.class);

    private final List<LocTranslation> translations = new ArrayList<>();

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public Set<LocTag> getTags() {
        return tags;
    }

    public void addTag(LocTag tag) {
        tags.add(tag);
    }

    public void removeTag(LocTag tag) {
        tags.remove(tag);
    }

    /**
     * Returns the live list; adding to it directly skips the one-per-locale replacement that
     * addTranslation does.
     */
    public List<LocTranslation> getTranslations() {
        return translations;
    }

    public LocTranslation getTranslationByLocale(String locale) {
        for (LocTranslation translation : translations) {
            if (translation.getLocale().equals(locale)) {
                return translation;
            }
        }
        return null;
    }

    /** Adds the translation, replacing the one of the same locale. */
    public void addTranslation(LocTranslation translation) {
        // Removing first moves a replaced locale to the end of the list: with en, de, fr, adding
        // de again gives en, fr, de.
        removeTranslationByLocale(translation.getLocale());
        translations.add(translation);
    }

    public void removeTranslationByLocale(String locale) {
        translations.removeIf(translation -> translation.getLocale().equals(locale));
    }
}
