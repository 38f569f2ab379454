/*
 * Base for analysis modes: holds a display name, the heatmap type selection, the normal active map
 * selection, the signal prediction mode selection and a granularity policy. Subclasses build and
 * update model services and store or restore their own configuration. AnalysisModeSelection calls
 * saveConfiguration on the outgoing mode and performConfiguration on the incoming one. While maps
 * are registered through reporting, getActiveMap answers from a separate reporting map selection.
 * reportingDone switches it back to the normal one.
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
import com.sellenia.visualization.control.VisualizationDataModelInitializationMode;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class AnalysisMode {
    private final ObjectSelection<HeatmapType> typeSelection;
    private final String name;
    /**
     * Only its emptiness is read in this class: any entry switches getActiveMap to the reporting
     * selection.
     */
    private final Set<Map> selectedMapsForReporting = new HashSet<>();
    /**
     * Starts with no options and NullMap selected, so until callers change it, reporting reads
     * NullMap as the active map.
     */
    private final ObjectSelection<Map>
        reportingActiveMapSelection =
                new BaseObjectSelection<>(Collections.<Map>emptyList(), NullMap.INSTANCE);
    private final ActiveMapSelection activeMapSelection;

    private final SignalPredictionModeSelection signalPredictionModeSelection;
    private final AdjustableGranularityPolicy granularityPolicy;

    public AnalysisMode(String name, ObjectSelection<HeatmapType> typeSelection,
            ActiveMapSelection activeMapSelection,
            SignalPredictionModeSelection signalPredictionModeSelection,
            AdjustableGranularityPolicy granularityPolicy) {
        this.name = name;
        this.typeSelection = typeSelection;
        this.activeMapSelection = activeMapSelection;
        this.signalPredictionModeSelection = signalPredictionModeSelection;
        this.granularityPolicy = granularityPolicy;
    }

    /**
     * Returns an object selection for heatmap types valid for this analysis mode.
     */
    public ObjectSelection<HeatmapType> getHeatmapTypeSelection() {
        return typeSelection;
    }

    public AdjustableGranularityPolicy getGranularityPolicy() {
        return granularityPolicy;
    }


    /** Creates a new model service matching this analysis mode. */
    public abstract ModelService createModelService();


    /**
     * Lets the given model service update itself (if it needs to).
     */
    public abstract void updateModelService(ModelService service,
            VisualizationDataModelInitializationMode initMode);


    @Override
    public String toString() {
        return this.name;
    }

    /**
     * Compares the id with each option's name, ignoring case, and returns the first match: "abc"
     * matches an option named "ABC". Returns null when nothing matches; a null typeId throws
     * NullPointerException.
     */
    public HeatmapType findHeatmapType(String typeId) {
        List<HeatmapType> options = getHeatmapTypeSelection().getOptions();
        for (HeatmapType option : options) {
            if (typeId.equalsIgnoreCase(option.getName())) {
                return option;
            }
        }
        return null;
    }

    /**
     * Adds to any maps already registered rather than replacing them, and duplicates collapse in
     * the set. An empty argument leaves the reporting state as it was.
     */
    public void reporting(Set<Map> selectedMaps) {
        this.selectedMapsForReporting.addAll(selectedMaps);
    }

    /**
     * Emptying the set makes getActiveMap fall back to the normal active map selection.
     */
    public void reportingDone() {
        this.selectedMapsForReporting.clear();
    }


    public abstract void performConfiguration();

    public abstract void saveConfiguration();


    public ObjectSelection<Map> getReportingActiveMapSelection() {
        return this.reportingActiveMapSelection;
    }

    /**
     * Registered reporting maps take precedence. With none, the normal active map selection is
     * used.
     */
    public Map getActiveMap() {
        if (!this.selectedMapsForReporting.isEmpty()) {
            return this.reportingActiveMapSelection.getSelectedObject();
        }
        return activeMapSelection.getSelectedObject();
    }

    public SignalPredictionModeSelection getSignalPredictionModeSelection() {
        return signalPredictionModeSelection;
    }

}
