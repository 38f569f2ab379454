/*
 * Combo model for association mode. Its options are MEASURED first, then PREDICTED_RSSI_PLUS only
 * when the association-debug flag is set, then STRONGEST_SIGNAL. It then preselects the global
 * default taken from ApplicationVisualizationVariables.
 */
package com.sellenia.sitesurvey.heatmap.options.servicearea;

import com.sellenia.sitesurvey.heatmap.options.ApplicationVisualizationVariables;
import com.sellenia.sitesurvey.heatmap.options.type.AssociationModeEnumType.AssociationModeEnumTypeValue;
import com.sellenia.sitesurvey.ui.combobox.SelectableComboBoxBase;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class AssociationModeModel extends SelectableComboBoxBase<AssociationMode> {

    /**
     * Boolean.getBoolean reads a JVM system property, e.g. -Dassociation-debug=true, once at class
     * load, so setting it later has no effect.
     */
    private static final boolean ASSOCIATION_DEBUG = Boolean.getBoolean("association-debug");

    public static final Logger logger = Logger.getLogger(AssociationModeModel.class);

    private final List<AssociationMode> newOptions = new ArrayList<>();

    public AssociationModeModel() {
        // always include MEASURED as first option (this is minimum)
        newOptions.add(AssociationMode.MEASURED);

        if (ASSOCIATION_DEBUG) {
            logger.info("Additional association modes included");
            newOptions.add(AssociationMode.PREDICTED_RSSI_PLUS);
        }

        newOptions.add(AssociationMode.STRONGEST_SIGNAL);
        getSelection().setOptions(newOptions);

        // The initial choice comes from this global default, not from the position of a mode in
        // the list.
        AssociationMode defaultValue = ApplicationVisualizationVariables.ASSOCIATION_MODE.<AssociationModeEnumTypeValue>getGlobalDefaultValue().get();
        select(defaultValue);
    }
}
