/*
 * Maps a heatmap value to one of two fixed labels; a level is labelled by its low bound, and every
 * bound and verbose variant gives that same label with no unit suffix.
 */
package com.sellenia.sitesurvey.heatmap.unitformat;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.heatmap.levels.Level;

// Gives a fixed label to each of the two discrete values 0 and 1
public class BinaryUnitFormat extends AbstractUnitFormat {

    private final String oneDescription;
    private final String zeroDescription;

    public BinaryUnitFormat() {
        // Argument order matters: the false text becomes the label for 0 and the true text the
        // label for 1.
        this(Messages.getString("BinaryUnitFormat.FalseDescription"), Messages.getString("BinaryUnitFormat.TrueDescription"));
    }

    public BinaryUnitFormat(String zeroDescription, String oneDescription) {
        this.oneDescription = oneDescription;
        this.zeroDescription = zeroDescription;
    }

    public String describe(Level theLevel) {
        // Only the low bound is used, so a level spanning 0 to 1 is labelled as 0.
        return describe(theLevel.lowBound());
    }

    public String describe(double value) {
        // Comparison is exact: 0.5, or 1.0000001 from rounding, matches neither branch and yields
        // an empty string.
        if (value == 0.0) {
            return this.zeroDescription;
        }
        if (value == 1.0) {
            return this.oneDescription;
        }
        return "";
    }

    public String describeUpperBound(Level theLevel) {
        return describe(theLevel);
    }

    public String describeLowerBound(Level theLevel) {
        return describe(theLevel);
    }

    public String describeVerbosely(Level theLevel) {
        return describe(theLevel);
    }

    public String getSuffix() {
        return "";
    }
}
