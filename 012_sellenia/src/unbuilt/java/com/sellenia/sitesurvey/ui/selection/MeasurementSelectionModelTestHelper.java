/*
 * Builds a selection model for tests in which the proxy's starting filter and every filter passed
 * in are separate AllowAllMeasurementSelection instances.
 */
package com.sellenia.sitesurvey.ui.selection;

import com.sellenia.sitesurvey.selection.ActiveMeasurementSelectionProxy;
import com.sellenia.sitesurvey.selection.AllowAllMeasurementSelection;

public class MeasurementSelectionModelTestHelper {

    public static MeasurementSelectionModel createAlwaysEverythingModel() {
        return new MeasurementSelectionModel(new ActiveMeasurementSelectionProxy(new AllowAllMeasurementSelection()),
                new AllowAllMeasurementSelection(), new AllowAllMeasurementSelection(), new AllowAllMeasurementSelection());
    }

}
