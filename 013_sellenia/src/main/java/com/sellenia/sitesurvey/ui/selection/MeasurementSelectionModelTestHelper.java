/*
 * Builds a MeasurementSelectionModel in which the proxy, my-access-point and
 * selected-access-points options are all new AllowAllMeasurementSelection instances, and the
 * not-my-access-point option wraps one of them.
 */
package com.sellenia.sitesurvey.ui.selection;

import com.sellenia.accesspoint.AllowAllMeasurementSelection;
import com.sellenia.accesspoint.SwitchableMeasurementSelection;

public class MeasurementSelectionModelTestHelper {


    public static MeasurementSelectionModel createAlwaysEverythingModel() {
        SwitchableMeasurementSelection activeProxyAccessPointSelection = new SwitchableMeasurementSelection(new AllowAllMeasurementSelection());
        return new MeasurementSelectionModel(activeProxyAccessPointSelection,
                new AllowAllMeasurementSelection(),
                new AllowAllMeasurementSelection());
    }
}
