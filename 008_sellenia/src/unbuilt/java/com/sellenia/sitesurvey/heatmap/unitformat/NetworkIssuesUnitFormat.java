/*
 * Describes network-issue heatmap levels by FailReason. The stored value is turned back into a
 * FailReason by matching it to an ordinal, and FailReasonDescription then supplies short or
 * verbose text. Every range method reads only the level's low bound.
 */
package com.sellenia.sitesurvey.heatmap.unitformat;

import com.sellenia.sitesurvey.heatmap.levels.Level;
import com.sellenia.sitesurvey.heatmap.levels.UnitFormat;
import com.sellenia.visualization.VisualizationVariables.FailReason;

/**
 * Heatmap values are FailReason ordinal values instead of colors.
 */
public class NetworkIssuesUnitFormat implements UnitFormat {

    @Override
    public String describe(Level range) {
        return describe(range.lowBound());
    }

    @Override
    public String describe(double ordinalFail) {
        return FailReasonDescription.shortDescFor(getFailReasonFor(ordinalFail));
    }

    public FailReason getFailReasonFor(double ordinalFail) {
        // Matches exactly: 2.0 selects the constant with ordinal 2. A value of 2.5, or one past
        // the last ordinal, stays FailReason.NULL, whose description is empty.
        FailReason failReasonForValue = FailReason.NULL;
        for (FailReason failReason : FailReason.values()) {
            if (ordinalFail == failReason.ordinal()) {
                failReasonForValue = failReason;
                break;
            }
        }
        return failReasonForValue;
    }

    @Override
    public String describeLowerBound(Level range) {
        return describe(range);
    }

    @Override
    public String describeUpperBound(Level range) {
        return describe(range);
    }

    @Override
    public String describeVerbosely(Level range) {
        return FailReasonDescription.verboseDescFor(getFailReasonFor(range.lowBound()));
    }

    @Override
    public String getSuffix() {
        return Messages.getString("NetworkIssuesUnitFormat.0"); //$NON-NLS-1$
    }

}
