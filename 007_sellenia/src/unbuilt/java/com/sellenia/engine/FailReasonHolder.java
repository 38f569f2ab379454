/*
 * Mutable holder for one fail reason, which starts at the NULL reason until setFailReason replaces
 * it, null included.
 */
package com.sellenia.engine;

import com.sellenia.visualization.VisualizationVariables;

public class FailReasonHolder
{
    VisualizationVariables.FailReason failReason
            = VisualizationVariables.FailReason.NULL;

    public void setFailReason(VisualizationVariables.FailReason failureType)
    {
        failReason = failureType;
    }

    public VisualizationVariables.FailReason getFailReason()
    {
        return failReason;
    }
}
