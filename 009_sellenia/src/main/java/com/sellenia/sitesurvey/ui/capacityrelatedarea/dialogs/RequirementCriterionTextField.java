/*
 * A numeric text field that also carries the frequency band it applies to; the band is parsed once
 * from the FXML "band" argument at construction and returned by getFrequencyBand.
 */
package com.sellenia.sitesurvey.ui.capacityrelatedarea.dialogs;

import com.sellenia.wifi.FrequencyBand;

import javafx.beans.NamedArg;

public class RequirementCriterionTextField extends DisableableNumericTextField {

    private final FrequencyBand frequencyBand;

    public RequirementCriterionTextField(@NamedArg("minValue") Number minValue, @NamedArg("maxValue") Number maxValue,
            @NamedArg("unit") String unit, @NamedArg("band") String band) {
        super(minValue, maxValue, unit);

        this.frequencyBand = FrequencyBand.fromString(band);
    }

    public FrequencyBand getFrequencyBand() {
        return this.frequencyBand;
    }
}
