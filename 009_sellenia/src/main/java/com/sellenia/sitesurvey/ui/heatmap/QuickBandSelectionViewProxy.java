/*
 * Holds one process-wide QuickBandSelectionView that other code reaches through static calls.
 * setInstance must run first; getInstance throws UninitialisedClassVariableException while
 * nothing, or null, is stored.
 */
package com.sellenia.sitesurvey.ui.heatmap;

import com.sellenia.sitesurvey.ui.map.UninitialisedClassVariableException;

public class QuickBandSelectionViewProxy {

    private static QuickBandSelectionView qbsView = null;

    public static void setInstance(QuickBandSelectionView qbsViewParam) {
        qbsView = qbsViewParam;
    }

    public static QuickBandSelectionView getInstance() throws UninitialisedClassVariableException{
        if (qbsView == null) {
            throw new UninitialisedClassVariableException("QuickBandSelectionViewProxy not initialised");
        } 
        return qbsView;
    }
}
