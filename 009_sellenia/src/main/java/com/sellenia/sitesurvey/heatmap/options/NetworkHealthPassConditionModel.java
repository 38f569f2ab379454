/*
 * Combo box model offering exactly two pass conditions, ALL_BANDS then ANY_BAND. It preselects the
 * global default of NETWORK_HEALTH_PASS_CONDITION_BOTH_BANDS and sets localized descriptions on
 * both values.
 */
package com.sellenia.sitesurvey.heatmap.options;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.ui.combobox.SelectableComboBoxBase;
import com.sellenia.visualization.VisualizationVariables;
import com.sellenia.visualization.options.NetworkHealthPassConditionType;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class NetworkHealthPassConditionModel extends SelectableComboBoxBase<NetworkHealthPassConditionType.NetworkHealthPassConditionValue> {
    private static final List<NetworkHealthPassConditionType.NetworkHealthPassConditionValue> INITIAL_OPTIONS =
            Collections.unmodifiableList(
                    Arrays.asList(
                            NetworkHealthPassConditionType.ALL_BANDS,
                            NetworkHealthPassConditionType.ANY_BAND));


    public NetworkHealthPassConditionModel() {
        super(INITIAL_OPTIONS);
        // The cast requires the global default to be a NetworkHealthPassConditionValue.
        this.select((NetworkHealthPassConditionType.NetworkHealthPassConditionValue) VisualizationVariables.NETWORK_HEALTH_PASS_CONDITION_BOTH_BANDS.getGlobalDefaultValue());

        // The descriptions are set on the shared static constants, so every model instance changes
        // them for all users of these constants, and later instances overwrite them.
        NetworkHealthPassConditionType.ALL_BANDS.setValueDescription(Messages.getString("AnalysisOptionsView.passCondition.allBands"));
        NetworkHealthPassConditionType.ANY_BAND.setValueDescription(Messages.getString("AnalysisOptionsView.passCondition.anyBand"));
    }

}
