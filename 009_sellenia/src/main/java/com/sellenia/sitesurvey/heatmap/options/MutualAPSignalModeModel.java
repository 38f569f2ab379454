/*
 * Combo box model whose options are every value of MutualAPSignalUsageModeEnumType, in the order
 * values() returns them. It starts with the global default of MUTUAL_AP_SIGNAL_USAGE_MODE
 * selected.
 */
package com.sellenia.sitesurvey.heatmap.options;

import com.sellenia.sitesurvey.ui.combobox.SelectableComboBoxBase;
import com.sellenia.visualization.VisualizationVariables;
import com.sellenia.visualization.options.MutualAPSignalUsageModeEnumType;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class MutualAPSignalModeModel extends SelectableComboBoxBase<MutualAPSignalUsageModeEnumType.MutualAPSignalUsageModeEnumTypeValue> {
    private static final List<MutualAPSignalUsageModeEnumType.MutualAPSignalUsageModeEnumTypeValue> INITIAL_OPTIONS =
        Collections.unmodifiableList(
                Arrays.asList(
                        new MutualAPSignalUsageModeEnumType().values()));

    public MutualAPSignalModeModel() {
        super(INITIAL_OPTIONS);
        // The cast assumes the global default is one of this type's values; if it is not, a
        // ClassCastException is thrown during construction.
        select((MutualAPSignalUsageModeEnumType.MutualAPSignalUsageModeEnumTypeValue) VisualizationVariables.MUTUAL_AP_SIGNAL_USAGE_MODE.getGlobalDefaultValue());
    }
}
