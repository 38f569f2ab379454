/*
 * Holds one locale's text and its LocState for a LocString, as plain mutable fields without
 * checks.
 */
package com.sellenia.locale;

/**
 * The text of a string in one locale, with its state.
 */
public class LocTranslation {

    private String locale;
    private String value;
    /**
     * LocSerializer.store writes this by name, so it must be set before storing.
     */
    private LocState state;

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public LocState getState() {
        return state;
    }

    public void setState(LocState state) {
        this.state = state;
    }
}
