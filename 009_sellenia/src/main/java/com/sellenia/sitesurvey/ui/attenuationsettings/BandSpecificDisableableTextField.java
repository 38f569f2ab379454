/*
 * A numeric text field that also carries the frequency band it edits, so handlers can tell which
 * band's value changed. The band is fixed at construction.
 */
package com.sellenia.sitesurvey.ui.attenuationsettings;

import com.sellenia.sitesurvey.ui.capacityrelatedarea.dialogs.DisableableNumericTextField;
import com.sellenia.wifi.FrequencyBand;

import javafx.beans.NamedArg;

public class BandSpecificDisableableTextField extends DisableableNumericTextField {

    private final FrequencyBand band;

    public BandSpecificDisableableTextField(@NamedArg("minValue") Number minValue,
                                            @NamedArg("unit") String unit,
                                            @NamedArg("promptText") String promptText,
                                            @NamedArg("frequencyBand") FrequencyBand band) {
        super(minValue, unit, promptText, minValue);
        this.band = band;
    }

    public BandSpecificDisableableTextField(@NamedArg("minValue") Number minValue,
                                            @NamedArg("maxValue") Number maxValue,
                                            @NamedArg("unit") String unit,
                                            @NamedArg("promptText") String promptText,
                                            @NamedArg("frequencyBand") FrequencyBand band) {
        // Both bounds are converted to double for the bounded superclass constructor, and minValue
        // again fills the last argument.
        super(minValue.doubleValue(), maxValue.doubleValue(), unit, promptText, minValue.doubleValue());
        this.band = band;
    }


    public FrequencyBand getFrequencyBand() {
        return band;
    }

}
