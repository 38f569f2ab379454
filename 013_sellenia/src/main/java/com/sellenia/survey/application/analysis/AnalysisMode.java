/*
 * Holds the selections an analysis mode works from (heatmap type, active map, signal prediction
 * mode, granularity policy) and leaves building a model service and applying or saving
 * configuration to subclasses. A separate reporting map selection overrides the normal active map
 * while a set of maps is registered for reporting. reporting adds maps, getActiveMap reads the
 * reporting selection while that set is non-empty, and reportingDone clears the set so the normal
 * selection applies again.
 */
package com.sellenia.survey.application.analysis;

import com.sellenia.modelservice.ModelService;
import com.sellenia.sitesurvey.heatmap.SignalPredictionModeSelection;
import com.sellenia.sitesurvey.heatmap.type.HeatmapType;
import com.sellenia.sitesurvey.model.granularity.AdjustableGranularityPolicy;
import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.sitesurvey.selection.BaseObjectSelection;
import com.sellenia.sitesurvey.selection.ObjectSelection;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.NullMap;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public abstract class AnalysisMode {
    private final ObjectSelection<HeatmapType> typeSelection;
    private final String name;
    private final AdjustableGranularityPolicy granularityPolicy;
    private final ActiveMapSelection activeMapSelection;
    private final SignalPredictionModeSelection signalPredictionModeSelection;

    /**
     * Maps registered by reporting. Because this is a set, adding the same map twice keeps one
     * entry, and within this class only its emptiness is ever read.
     */
    private final Set<Map> selectedMapsForReporting = new HashSet<>();
    /**
     * Built with an empty option list and NullMap.INSTANCE. getActiveMap returns its selected
     * object whenever any reporting maps are registered.
     */
    private final ObjectSelection<Map> reportingActiveMapSelection = new BaseObjectSelection(Collections.emptyList(), NullMap.INSTANCE);


    public AnalysisMode(String name,
                        ObjectSelection<HeatmapType> typeSelection,
                        ActiveMapSelection activeMapSelection,
                        SignalPredictionModeSelection signalPredictionModeSelection,
                        AdjustableGranularityPolicy granularityPolicy) {
        this.name = name;
        this.typeSelection = typeSelection;
        this.activeMapSelection = activeMapSelection;
        this.signalPredictionModeSelection = signalPredictionModeSelection;
        this.granularityPolicy = granularityPolicy;
    }

    public ObjectSelection<HeatmapType> getHeatmapTypeSelection() {
        return typeSelection;
    }

    public AdjustableGranularityPolicy getGranularityPolicy() {
        return this.granularityPolicy;
    }

    public abstract ModelService createModelService();

    @Override
    public String toString() {
        return name;
    }

    /**
     * Compares names case-insensitively, so "wifi" matches a type named "WiFi". The first matching
     * option wins, and null comes back when nothing matches or there are no options.
     */
    public HeatmapType findHeatmapType(String heatmapTypeName) {
        for (HeatmapType type : getHeatmapTypeSelection().getOptions()) {
            if (heatmapTypeName.equalsIgnoreCase( type.getName()))
                return type;
        }
        return null;
    }

    /**
     * Repeated calls accumulate maps, and a single reportingDone clears all of them. Passing an
     * empty set leaves getActiveMap on the normal selection.
     */
    public void reporting(Set<Map> maps) {
        selectedMapsForReporting.addAll(maps);
    }

    public void reportingDone() {
        selectedMapsForReporting.clear();
    }

    public abstract void performConfiguration();
    public abstract void saveConfiguration();

    public ObjectSelection<Map>getReportingActiveMapSelection() {
        return reportingActiveMapSelection;
    }

    public Map getActiveMap() {
        if (!selectedMapsForReporting.isEmpty())
            return reportingActiveMapSelection.getSelectedObject();
        else
            return activeMapSelection.getSelectedObject();
    }

    public SignalPredictionModeSelection getSignalPredictionModeSelection() {
        return signalPredictionModeSelection;
    }
}
