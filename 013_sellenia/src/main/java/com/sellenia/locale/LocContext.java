package com.sellenia.locale;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A named set of strings to translate, kept in one language file; keys are unique in it.
 */
public class LocContext {

    private final String context;

    private final Map<String, LocString> strings = new LinkedHashMap<>();

    public LocContext(String context) {
        this.context = context;
    }

    public String getContext() {
        return context;
    }

    public Collection<LocString> getStrings() {
        return strings.values();
    }

    public LocString getStringByKey(String key) {
        return strings.get(key);
    }

    /** Adds the string under its key, replacing a string with the same key. */
    public void addString(LocString string) {
        strings.put(string.getKey(), string);
    }

    public void removeStringByKey(String key) {
        strings.remove(key);
    }
}
