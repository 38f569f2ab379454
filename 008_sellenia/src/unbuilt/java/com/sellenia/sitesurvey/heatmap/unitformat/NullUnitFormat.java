/*
 * Formatter that yields empty text everywhere. Its overrides return "", the inherited bound
 * methods fall back on those overrides, and the empty pattern suffix makes getSuffix empty.
 */
package com.sellenia.sitesurvey.heatmap.unitformat;

import com.sellenia.sitesurvey.heatmap.levels.Level;

public class NullUnitFormat extends DefaultUnitFormat {

    public NullUnitFormat() {
        super("");
    }

    @Override
    public String describe(double d) {
        return "";
    }

    @Override
    public String describe(Level range) {
        return "";
    }

    @Override
    public String describeVerbosely(Level range) {
        return "";
    }

}
