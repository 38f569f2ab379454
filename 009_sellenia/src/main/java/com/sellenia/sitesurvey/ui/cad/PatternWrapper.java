/*
 * Pairs a compiled pattern with a wall type. matches uses find, so it succeeds when the pattern
 * occurs anywhere in the string, not only when the whole string matches.
 */
package com.sellenia.sitesurvey.ui.cad;

import java.util.regex.Pattern;

class PatternWrapper {

    private final Pattern pattern;
    final String wallType;

    public PatternWrapper(AutomaticLayerDetection automaticLayerDetection, Pattern pattern, String wallType) {
        this.pattern = pattern;
        this.wallType = wallType;
    }

    public boolean matches(String s) {
        return pattern.matcher(s).find();
    }
}
