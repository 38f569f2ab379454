package com.sellenia.sitesurvey.heatmap.type;

import com.sellenia.sitesurvey.heatmap.unitformat.DefaultUnitFormat;

import java.text.NumberFormat;

/**
 * Wraps a percentage unit format so that values on a 0-100 scale are displayed as percentages, for example 12 as "12%"
 */
public class ZeroToHundredPercentUnitFormat extends DefaultUnitFormat {

    public ZeroToHundredPercentUnitFormat() {
        super(NumberFormat.getPercentInstance());
    }

    /**
     * @see com.sellenia.sitesurvey.heatmap.unitformat.DefaultUnitFormat#describe(double)
     */
    @Override
    public String describe(double value) {
        // Scales down for the percent format, so 12 becomes 0.12 and prints as "12%". Nothing
        // clamps, so 150 prints "150%".
        return super.describe(value / 100D);
    }
}
