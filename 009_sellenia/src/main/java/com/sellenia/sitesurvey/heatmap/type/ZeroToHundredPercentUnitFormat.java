/*
 * Pairs a percent NumberFormat with a describe that divides the level by 100, so a 0–100 level
 * such as 45 reaches the parent as 0.45.
 */
package com.sellenia.sitesurvey.heatmap.type;

import com.sellenia.sitesurvey.heatmap.unitformat.DefaultUnitFormat;

import java.text.NumberFormat;

public class ZeroToHundredPercentUnitFormat extends DefaultUnitFormat {

    public ZeroToHundredPercentUnitFormat() {
        super(NumberFormat.getPercentInstance());
    }
    
    @Override
    public String describe(double level) {
        return super.describe(level / 100.0d);
    }

}
