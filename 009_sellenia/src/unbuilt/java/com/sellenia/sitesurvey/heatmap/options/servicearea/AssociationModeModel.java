/*
 * Builds the association mode combo model: the options are MEASURED, then PREDICTED_RSSI_PLUS only
 * when the debug property is set, then STRONGEST_SIGNAL, and the first selection comes from the
 * application-wide default for the association mode variable.
 */
package com.sellenia.sitesurvey.heatmap.options.servicearea;

import com.sellenia.sitesurvey.heatmap.options.ApplicationVisualizationVariables;
import com.sellenia.sitesurvey.heatmap.options.type.AssociationModeEnumType.AssociationModeEnumTypeValue;
import com.sellenia.sitesurvey.ui.combobox.SelectableComboBoxBase;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AssociationModeModel extends SelectableComboBoxBase<AssociationMode> {

	// Add -Dassociation-debug=true to your VMArgs in order to include additional association modes
	private static final boolean ASSOCIATION_DEBUG = Boolean.getBoolean("association-debug");

	public static final Logger logger = LoggerFactory.getLogger(AssociationModeModel.class);

	/**
	 * Filled once in the constructor; its order is the order the combo box lists the modes.
	 */
	private final List<AssociationMode> newOptions = new ArrayList<>();

	public AssociationModeModel() {

		newOptions.add(AssociationMode.MEASURED);

		if (ASSOCIATION_DEBUG) {
			logger.info("Additional association modes included");
			// Added between the two regular modes, so the debug entry appears in the middle of the
			// list.
			newOptions.add(AssociationMode.PREDICTED_RSSI_PLUS);
		}

		newOptions.add(AssociationMode.STRONGEST_SIGNAL);

        setOptions(newOptions);

		AssociationModeEnumTypeValue defaultValue = ApplicationVisualizationVariables.ASSOCIATION_MODE.getGlobalDefaultValue();
		select(defaultValue.get());
    }
}
