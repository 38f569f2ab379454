/*
 * Pairs a Scanning with its measurements grouped by SInspectorRadio, as a holder with no logic.
 * The map reference is stored and returned exactly as passed in.
 */
package com.sellenia.sitesurvey.ui.survey.sinspector;

import com.sellenia.sitesurvey.model.survey.scanning.Measurement;
import com.sellenia.sitesurvey.model.survey.scanning.Scanning;

import java.util.List;
import java.util.Map;

public class SInspectorScanning {

    private final Scanning scanning;
    private final Map<SInspectorRadio, List<Measurement>> measurementsByRadio;
    
    public SInspectorScanning(Scanning scanning, Map<SInspectorRadio, List<Measurement>> measurementsByRadio) {
        this.scanning = scanning;
        this.measurementsByRadio = measurementsByRadio;
        
    }

    public Scanning getScanning() {
        return scanning;
    }

    public Map<SInspectorRadio, List<Measurement>> getMeasurementsByRadio() {
        return measurementsByRadio;
    }
    
    
}
