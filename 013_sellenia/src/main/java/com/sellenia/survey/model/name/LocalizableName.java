package com.sellenia.survey.model.name;

import java.util.Objects;

/**
 * A name shown to the user, with the localization key it was made from; names the user typed have
 * no key.
 */
public final class LocalizableName {

    private final String key;
    private final String displayName;

    public static LocalizableName nonLocalizedName(String name) {
        return new LocalizableName(null, name);
    }

    public LocalizableName(String key, String displayName) {
        this.key = key;
        this.displayName = displayName;
    }

    /**
     * The localization key, or null for a name that is not localized.
     */
    public String getKey() {
        return key;
    }

    public String getDisplayName() {
        return displayName;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof LocalizableName)) {
            return false;
        }
        LocalizableName that = (LocalizableName) obj;
        return Objects.equals(key, that.key) && Objects.equals(displayName, that.displayName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(key, displayName);
    }

    @Override
    public String toString() {
        return displayName;
    }
}
