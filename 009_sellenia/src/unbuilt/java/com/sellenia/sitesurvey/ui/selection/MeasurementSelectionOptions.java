/*
 * Read-only access to the fixed filters for my, not-my, selected and all access points.
 */
package com.sellenia.sitesurvey.ui.selection;

import com.sellenia.support.MeasurementSelection;

public interface MeasurementSelectionOptions {

    MeasurementSelection getMyAccessPointSelection();

    MeasurementSelection getNotMyAccessPointSelection();

	MeasurementSelection getSelectedAccessPointsSelection();

    MeasurementSelection getAllMeasurementsSelection();

}
