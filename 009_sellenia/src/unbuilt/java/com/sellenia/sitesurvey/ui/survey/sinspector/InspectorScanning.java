/*
 * Pairs a Scanning with its measurements grouped per InspectorRadio. The constructor stores both
 * references as given and the getters return those same objects, so any later change to the map is
 * visible through this holder.
 */
package com.sellenia.sitesurvey.ui.survey.sinspector;

import com.sellenia.sitesurvey.model.survey.scanning.Measurement;
import com.sellenia.sitesurvey.model.survey.scanning.Scanning;

import java.util.List;
import java.util.Map;

public class InspectorScanning {

    private final Scanning scanning;

    private final Map<InspectorRadio, List<Measurement>> measurementsByRadio;

    public InspectorScanning(Scanning scanning,
                              Map<InspectorRadio, List<Measurement>> measurementsByRadio) {
        this.scanning = scanning;
        this.measurementsByRadio = measurementsByRadio;
    }

    public Scanning getScanning() {
        return scanning;
    }

    public Map<InspectorRadio, List<Measurement>> getMeasurementsByRadio() {
        return measurementsByRadio;
    }

}
