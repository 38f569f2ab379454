/*
 * Combo-box model listing every calculation mode value, with the global default of
 * VISUALIZATION_CALCULATION_MODE selected when the model is constructed.
 */
package com.sellenia.sitesurvey.heatmap.options;

import com.sellenia.sitesurvey.ui.combobox.SelectableComboBoxBase;
import com.sellenia.visualization.VisualizationVariables;
import com.sellenia.visualization.options.CalculationModeEnumType;
import com.sellenia.visualization.options.CalculationModeEnumType.CalculationModeEnumTypeValue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class CalculationModeModel extends SelectableComboBoxBase<CalculationModeEnumTypeValue> {

    /**
     * Built once from the enum type's values and wrapped as unmodifiable, so all instances share
     * the same option objects.
     */
    private static final List<CalculationModeEnumTypeValue> INITIAL_OPTIONS = Collections
        .unmodifiableList(Arrays.asList(new CalculationModeEnumType().values()));

    public CalculationModeModel() {
        super(INITIAL_OPTIONS);
        // The cast is needed because getGlobalDefaultValue returns a general value type; a default
        // of any other type would throw ClassCastException here.
        select((CalculationModeEnumTypeValue) VisualizationVariables.VISUALIZATION_CALCULATION_MODE.getGlobalDefaultValue());
    }

}
