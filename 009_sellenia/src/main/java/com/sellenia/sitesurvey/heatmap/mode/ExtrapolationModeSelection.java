/*
 * Offers a choice among every value produced by a new ExtrapolationModeEnumType, starting at the
 * given default; the base selection class holds the choices and the current pick.
 */
package com.sellenia.sitesurvey.heatmap.mode;

import com.sellenia.sitesurvey.selection.BaseObjectSelection;
import com.sellenia.visualization.options.ExtrapolationModeEnumType;

import java.util.Arrays;

public class ExtrapolationModeSelection extends BaseObjectSelection<ExtrapolationModeEnumType.ExtrapolationModeEnumTypeValue> {

    public ExtrapolationModeSelection(ExtrapolationModeEnumType.ExtrapolationModeEnumTypeValue defaultValue) {
        super(Arrays.asList(new ExtrapolationModeEnumType().values()), defaultValue);
    }
}
