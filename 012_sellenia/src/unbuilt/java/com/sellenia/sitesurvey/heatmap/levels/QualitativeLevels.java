/*
 * Levels with constant spacing 1 between 0 and 10, a default ColorRange and interpolation on.
 */
package com.sellenia.sitesurvey.heatmap.levels;

import com.sellenia.sitesurvey.heatmap.colors.ColorRange;
import com.sellenia.sitesurvey.heatmap.limits.ConstantSpacingLimits;

public class QualitativeLevels extends Levels {

    public QualitativeLevels() {
        super(new ConstantSpacingLimits(0.0, 10.0, 1.0), new ColorRange());
    }

}
