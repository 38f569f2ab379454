/*
 * Holds, in final fields set once by the constructor, a survey name, one radio, its channel and
 * its raw signal strength in dBm. DiffInSignalStrengthRadioTableBuilder reads a list of these and
 * shows each entry as one column.
 */
package com.sellenia.sitesurvey.heatmap.unitformat.util;

import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.wifi.channel.NextGenerationRadioChannel;

public class DiffInSignalStrengthRadioData {

    private final String surveyName;
    private final Radio radio;
    private final NextGenerationRadioChannel radioChannel;
    /**
     * Unrounded value; DiffInSignalStrengthRadioTableBuilder rounds it to a whole number only when
     * it writes the cell.
     */
    private final double rawRssiDbm;


    public DiffInSignalStrengthRadioData(String surveyName, Radio radio, NextGenerationRadioChannel radioChannel, double rawRssiDbm) {
        this.surveyName = surveyName;
        this.radio = radio;
        this.radioChannel = radioChannel;
        this.rawRssiDbm = rawRssiDbm;
    }

    public String getSurveyName() {
        return surveyName;
    }

    public Radio getRadio() {
        return radio;
    }

    public NextGenerationRadioChannel getRadioChannel() {
        return radioChannel;
    }

    public double getRawRssiDbm() {
        return rawRssiDbm;
    }

}
