package com.sellenia.ess.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Project file model (JSON component of an .esx project): MeasuredRadioContainer.
 */
public class MeasuredRadioContainer {
    private List<MeasuredRadio> measuredRadios = new ArrayList<>();

    public List<MeasuredRadio> getMeasuredRadios() {
        return measuredRadios;
    }

    public void setMeasuredRadios(List<MeasuredRadio> measuredRadios) {
        this.measuredRadios = measuredRadios;
    }
}
