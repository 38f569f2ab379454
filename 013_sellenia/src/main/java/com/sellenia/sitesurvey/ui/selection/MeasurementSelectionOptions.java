/*
 * Exposes read access to the four measurement selection options. MeasurementSelectionModel
 * implements it.
 */
package com.sellenia.sitesurvey.ui.selection;

import com.sellenia.accesspoint.MeasurementSelection;

public interface MeasurementSelectionOptions {
    MeasurementSelection getMyAccessPointSelection();
    MeasurementSelection getNotMyAccessPointSelection();
    MeasurementSelection getSelectedAccessPointsSelection();
    MeasurementSelection getAllMeasurementsSelection();
}
