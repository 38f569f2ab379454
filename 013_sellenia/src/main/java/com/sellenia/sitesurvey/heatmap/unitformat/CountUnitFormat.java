/*
 * Turns numeric heatmap levels into count wording such as "None", "3", "more than N" or "N or
 * more", with an optional singular or plural unit name appended. describe(Level) and
 * describeVerbosely treat an open upper bound the same way and differ for bounded levels: the
 * verbose form adds units and reads a level from exactly 0 to 1 as none. The level methods call
 * describe(double), so a subclass that overrides it changes every label produced here.
 */
package com.sellenia.sitesurvey.heatmap.unitformat;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.heatmap.levels.Level;

public class CountUnitFormat extends DefaultUnitFormat {

    protected static final String OR_MORE = Messages.getString("CountUnitFormat.OrMore");
    protected static final String MORE_THAN = Messages.getString("CountUnitFormat.MoreThan");
    protected static final String NONE_STRING = Messages.getString("CountUnitFormat.None");
    
    private final String singular;
    private final String plural;

    public CountUnitFormat(String singular, String plural) {
        super("");
        this.singular = singular;
        this.plural = plural;
    }

    @Override
    public String describe(double value) {
        if (value == 0) {
            return NONE_STRING;
        }
        // The cast truncates, so 2.9 reads "2" and 0.5 reads "0"; only an exact zero gives
        // NONE_STRING.
        return Integer.toString((int) value);
    }

    @Override
    public String describe(Level level) {
        if (Double.isInfinite(level.upBound())) {
            String suffix = createSuffix(plural);
            // An exclusive low bound fills the {0} placeholder of MORE_THAN, so low bound 5 gives
            // that message with "5". An inclusive one gives "5 " followed by OR_MORE.
            if (!level.isLowBoundInclusive()) {
                return MORE_THAN.replace("{0}", describe(level.lowBound())) + suffix;
            } else {
                return describe(level.lowBound()) + " " + OR_MORE + suffix;
            }
        }
        if (Double.isInfinite(level.lowBound())) {
            return NONE_STRING;
        }
        // A bounded level is named by its low bound when that bound is inclusive and by its upper
        // bound otherwise, so an exclusive 2 with upper bound 3 reads "3".
        return describe(level.isLowBoundInclusive() ? level.lowBound() : level.upBound());
    }

    @Override
    public String describeVerbosely(Level level) {
        if (Double.isInfinite(level.upBound())) {
            String suffix = createSuffix(plural);
            if (!level.isLowBoundInclusive()) {
                return MORE_THAN.replace("{0}", describe(level.lowBound())) + suffix;
            } else {
                return describe(level.lowBound()) + " " + OR_MORE + suffix;
            }
        }
        if (isNumber(level, 0)) {
            return NONE_STRING;
        }
        return describe(level) + createSuffix(unitsFor(level));
    }

    private String createSuffix(String suffix) {
        // An empty unit name adds nothing, so subclasses built with "" get bare numbers.
        if (suffix.equals("")) {
            return "";
        }
        return " " + suffix;
    }

    private String unitsFor(Level level) {
        if (isNumber(level, 1)) {
            return singular;
        }
        return plural;
    }

    private boolean isNumber(Level level, int intValue) {
        // Uses exact double comparison, so a level from 1 to 2 counts as the number 1 and takes
        // the singular unit.
        return (level.lowBound() == intValue) && (level.upBound() == (intValue + 1));
    }

    @Override
    public String describeUpperBound(Level level) {
        if (Double.isInfinite(level.upBound())) {
            return describe(level.lowBound()) + " " + OR_MORE;
        }
        return describe(level.lowBound());
    }

}
