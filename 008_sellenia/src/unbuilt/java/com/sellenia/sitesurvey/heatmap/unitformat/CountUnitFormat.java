/*
 * Formats count-valued heatmap levels as a number plus a unit word, using the singular word only
 * for the level holding exactly one and the None message for zero. Values are truncated to whole
 * numbers, and levels are named by their low bound.
 */
package com.sellenia.sitesurvey.heatmap.unitformat;

import com.sellenia.sitesurvey.heatmap.levels.Level;

public class CountUnitFormat extends DefaultUnitFormat {

    private static final String OR_MORE = Messages.getString("CountUnitFormat.OrMore");
    private static final String NONE_STRING = Messages.getString("CountUnitFormat.None");

    private final String singular;
    private final String plural;

    public CountUnitFormat(String singular, String plural) {
        super("");
        this.singular = singular; this.plural = plural;
    }

    @Override
    public String describe(double number) {
        // Zero shows the None text; other values are truncated, so 2.7 gives "2".
        if (number == 0) {
            return NONE_STRING;
        }
        return Integer.toString((int) number);
    }

    @Override
    public String describe(Level level) {
        // A level open toward minus infinity counts as having none.
        if (Double.isInfinite(level.lowBound())) {
            return NONE_STRING;
        }
        return describe(level.lowBound());
    }

    @Override
    public String describeVerbosely(Level level) {
        // For the open-ended top level, low bound 5 gives "5 ", then OR_MORE, then the plural
        // word. The plural is always used here.
        if (Double.isInfinite(level.upBound())) {
            String suffix = createSuffix(plural);
            return describe(level.lowBound()) + " " + OR_MORE + suffix;
        }
        // Only the level with low 0 and up 1 is None. Low 1 and up 2 takes the singular, and any
        // other finite level takes the plural; for example, low 3 and up 5 reads "3" plus the
        // plural.
        if (isNumber(level, 0)) {
            return NONE_STRING;
        }
        return describe(level) + createSuffix(unitsFor(level));
    }

    private String createSuffix(String unit) {
        // An empty unit adds nothing, which avoids a trailing space.
        if (unit.equals("")) {
            return "";
        }
        String suffix = " " + unit;
        return suffix;
    }

    private String unitsFor(Level level) {
        if (isNumber(level, 1)) {
            return singular;
        } else {
            return plural;
        }
    }

    private boolean isNumber(Level level, int number) {
        return level.lowBound() == number && level.upBound() == number + 1;
    }

    @Override
    public String describeUpperBound(Level level) {
        // Both branches name the level by its low bound; only the open-ended one appends OR_MORE.
        if (Double.isInfinite(level.upBound())) {
            return describe(level.lowBound()) + " " + OR_MORE;
        }
        return describe(level.lowBound());
    }

}
