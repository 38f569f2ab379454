package com.sellenia.locale.editor;

import com.sellenia.locale.LocContext;
import com.sellenia.locale.LocState;
import com.sellenia.locale.LocString;
import com.sellenia.locale.LocTranslation;

import java.util.Set;

/**
 * A row of the editor's table: a string, the context it is in (none yet for a new string) and
 * its state over all the locales.
 */
class TableStringEntry {

    private LocContext context;

    private final LocString string;

    private final Set<String> locales;

    private LocState state;

    TableStringEntry(LocContext context, LocString string, Set<String> locales) {
        this.context = context;
        this.string = string;
        this.locales = locales;
        updateState();
    }

    LocContext getContext() {
        return context;
    }

    void setContext(LocContext context) {
        this.context = context;
    }

    LocString getString() {
        return string;
    }

    /** The least trusted state of its translations; null when a locale has no translation. */
    LocState getState() {
        return state;
    }

    void updateState() {
        LocState least = null;
        for (String locale : locales) {
            LocTranslation translation = string.getTranslationByLocale(locale);
            if (translation == null) {
                state = null;
                return;
            }
            if (least == null || translation.getState().ordinal() < least.ordinal()) {
                least = translation.getState();
            }
        }
        state = least;
    }
}
