/*
 * Answers yes/no questions about whether a heatmap can be built from the current domain, map
 * selection, heatmap state and signal prediction mode. All four collaborators are held by
 * reference, so every answer reflects their state at call time. canCreate is the basic gate. The
 * other checks look for test surveys, capacity requirements, rail topology, spectrum or interferer
 * data, and point mode, and callers combine them as they need.
 */
package com.sellenia.sitesurvey.heatmap.type;

import com.sellenia.commons.iterator.Elements;
import com.sellenia.sitesurvey.heatmap.HeatmapState;
import com.sellenia.sitesurvey.heatmap.SignalPredictionModeSelection;
import com.sellenia.sitesurvey.heatmap.mode.SignalPredictionMode;
import com.sellenia.sitesurvey.heatmap.modelservice.MapFiltering;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UserDefinedArea;
import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.sitesurvey.model.rails.RailModel;
import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.survey.model.map.Map;
import com.sellenia.support.FloorMode;

import java.util.Set;

public class VisualizationAbility {
    
    private final SiteSurveyDomain siteSurveyDomain;
    private final ActiveMapSelection activeMapSelection;
    private final HeatmapState heatmapState;
    private final SignalPredictionModeSelection signalPredictionModeSelection;

    public VisualizationAbility(SiteSurveyDomain siteSurveyDomain, ActiveMapSelection activeMapSelection,
            HeatmapState heatmapState, SignalPredictionModeSelection signalPredictionModeSelection) {
        this.siteSurveyDomain = siteSurveyDomain;
        this.activeMapSelection = activeMapSelection;
        this.heatmapState = heatmapState;
        this.signalPredictionModeSelection = signalPredictionModeSelection;
    }
    
    /**
     * Creation needs a selected map, at least one map in the repository, and at least one survey
     * or access point. Access points alone are enough.
     */
    public boolean canCreate() {
        if (!activeMapSelection.hasMapSelected()) {
            return false;
        }
        if (siteSurveyDomain.getMapRepository().size() == 0) {
            return false;
        }
        if (siteSurveyDomain.getSurveyRepository().size() == 0 && siteSurveyDomain.getAccessPointRepository().size() == 0) {
            return false;
        }
        return true;
    }
    
    public boolean hasTestSurveys() {
        // Scans every survey in the repository, not only the ones on the active map.
        for (Survey survey : Elements.of(siteSurveyDomain.getSurveyRepository().findAll())) {
            if (survey.containsTestingTracks()) {
                return true;
            }
        }
        return false;
    }

    public boolean containsCapacityRequirements() {
        SignalPredictionMode signalPredictionMode = (SignalPredictionMode) signalPredictionModeSelection.getSelectedObject();
        // FULL propagation between floors always reports no requirements, before any area is
        // checked.
        if (signalPredictionMode.getPropagationBetweenFloorsMode().equals(FloorMode.FULL)) {
            return false;
        }
        // Only areas whose map is in the local active set count. For example, areas with 3 and 0
        // devices give a sum of 3, which is true, while all-zero areas give false.
        Set<Map> localActiveMapSet = MapFiltering.createLocalActiveMapSet((Map) activeMapSelection.getSelectedObject(), siteSurveyDomain, signalPredictionMode.getPropagationBetweenFloorsMode());
        return siteSurveyDomain.getCapacityRelatedAreaRepository().allUserDefinedAreas()
                .filter(area -> localActiveMapSet.contains(area.getMap()))
                .mapToInt(UserDefinedArea::getNumberOfDevices)
                .sum() > 0;
    }
    
    public boolean hasTopology() {
        RailModel railModel = siteSurveyDomain.getRailModel();
        int openSpaceCount = railModel.getOpenSpaceCount();
        // Either rail segments or open spaces alone count as topology.
        return railModel.getRailSegmentCount() > 0 || (openSpaceCount > 0);
    }

    public boolean hasSpectrumDataInPrimarySurveys() {
        for (Survey survey : Elements.of(siteSurveyDomain.getSurveyRepository().findAll())) {
            // Unlike the interferer check, this only considers surveys on the active map that have
            // calibration tracks, and it stops at the first one with any spectrum session.
            if (!survey.isOnMap((Map) activeMapSelection.getSelectedObject())) {
                continue;
            }
            if (!survey.containsCalibrationTracks()) {
                continue;
            }
            if (survey.getRecording().spectrumMeasurementSessionIterator().hasNext()) {
                return true;
            }
        }
        return false;
    }

    public boolean hasInterfererDataInPrimarySurveys() {
        // An empty interferer repository short-circuits before any survey is read. Surveys are not
        // filtered by the active map.
        if (siteSurveyDomain.getInterfererRepository().isEmpty()) {
            return false;
        }
        for (Survey survey : Elements.of(siteSurveyDomain.getSurveyRepository().findAll())) {
            if (!survey.containsCalibrationTracks()) {
                continue;
            }
            if (survey.getRecording().interferenceDetectionEventIterator().hasNext()) {
                return true;
            }
        }
        return false;
    }

    public boolean isVisualizationPointMode() {
        return heatmapState.getSelectedVisualizationMode().getModeEnum().isPointMode();
    }

}
