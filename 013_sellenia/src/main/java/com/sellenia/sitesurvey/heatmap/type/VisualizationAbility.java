/*
 * Answers yes-or-no questions about the site survey data, the selected map and the selected
 * visualization mode; heatmap types use these answers to decide whether they can be created. All
 * three collaborators are given at construction and are only read. Every check queries them
 * afresh, so results follow later changes to the domain or the selections. Some checks look only
 * at surveys on the selected map, others at all surveys.
 */
package com.sellenia.sitesurvey.heatmap.type;

import com.sellenia.commons.iterator.Elements;
import com.sellenia.sitesurvey.heatmap.mode.VisualizationMode;
import com.sellenia.sitesurvey.heatmap.mode.VisualizationModes;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UserDefinedArea;
import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.sitesurvey.model.rails.RailModel;
import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.survey.model.map.Map;

public class VisualizationAbility {

    private final SiteSurveyDomain siteSurveyDomain;
    private final ActiveMapSelection activeMapSelection;
    private final VisualizationModes visualizationModeSelection;

    public VisualizationAbility(SiteSurveyDomain siteSurveyDomain, ActiveMapSelection mapSelectionModel, VisualizationModes modeSelectionModel) {
        this.siteSurveyDomain = siteSurveyDomain;
        this.activeMapSelection = mapSelectionModel;
        this.visualizationModeSelection = modeSelectionModel;
    }

    /**
     * Needs a selected map, at least one map in the repository, and either a survey or an access
     * point; for example, zero surveys with one access point still returns true.
     */
    public boolean canCreate() {
        if (!activeMapSelection.hasMapSelected())
            return false;
        if (siteSurveyDomain.getMapRepository().size() == 0)
            return false;
        if (siteSurveyDomain.getSurveyRepository().size() == 0
                && siteSurveyDomain.getAccessPointRepository().size() == 0)
            return false;
        return true;
    }

    /**
     * Looks at every survey regardless of the selected map and returns on the first one that holds
     * testing tracks.
     */
    public boolean hasTestSurveys() {
        for (Survey survey : Elements.of(siteSurveyDomain.getSurveyRepository().findAll())) {
            if (survey.containsTestingTracks())
                return true;
        }
        return false;
    }

    /**
     * Sums the device counts of the user-defined areas on the selected map; areas on other maps
     * are ignored, and a total of 0 gives false.
     */
    public boolean containsCapacityRequirements() {
        return siteSurveyDomain.getCapacityRelatedAreaRepository().allUserDefinedAreas()
                .filter(area -> area.getMap().equals(activeMapSelection.getSelectedObject()))
                .mapToInt(UserDefinedArea::getNumberOfDevices)
                .sum() > 0;
    }

    /**
     * Either one rail segment or one open space is enough.
     */
    public boolean hasTopology() {
        RailModel railModel = siteSurveyDomain.getRailModel();
        int openspaceCount = railModel.getOpenSpaceCount();
        return railModel.getRailSegmentCount() > 0 || openspaceCount > 0;
    }

    /**
     * Only surveys on the selected map that have calibration tracks count, and one spectrum
     * measurement session in such a survey is enough.
     */
    public boolean hasSpectrumDataInPrimarySurveys() {
        for (Survey survey : Elements.of(siteSurveyDomain.getSurveyRepository().findAll())) {
            if (survey.isOnMap(activeMapSelection.getSelectedObject()) && survey.containsCalibrationTracks()) {
                if (survey.getRecording().spectrumMeasurementSessionIterator().hasNext())
                    return true;
            }
        }
        return false;
    }

    public boolean hasInterfererDataInPrimarySurveys() {
        // Returns early when no interferers exist; unlike the spectrum check, the survey loop that
        // follows does not filter by the selected map.
        if (siteSurveyDomain.getInterfererRepository().isEmpty())
            return false;
        for (Survey survey : Elements.of(siteSurveyDomain.getSurveyRepository().findAll())) {
            if (survey.containsCalibrationTracks() && survey.getRecording().interferenceDetectionEventIterator().hasNext())
                return true;
        }
        return false;
    }

    /**
     * Reads the mode from the selection model at call time.
     */
    public boolean isVisualizationPointMode() {
        return visualizationModeSelection.getSelectedObject().getModeEnum().isPointMode();
    }
}
