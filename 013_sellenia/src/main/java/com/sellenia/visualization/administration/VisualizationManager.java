/*
 * Contract for the object that holds visualization setup: interest region, coverage requirements,
 * survey tracks, per-technology radio selections and switch values. It also exposes named modules
 * through getModule and getModules. It reports progress as a MultiTaskProgressProvider and handles
 * value ranges as a RangeManager. reset takes a model service and a flag for visualizing the
 * entire survey, may throw InterruptedException, and returns an extrapolation mode value for each
 * radio technology.
 */
package com.sellenia.visualization.administration;

import com.sellenia.modelservice.ModelService;
import com.sellenia.modelservice.SurveyService;
import com.sellenia.progress.MultiTaskProgressListener;
import com.sellenia.progress.MultiTaskProgressProvider;
import com.sellenia.progress.SingleTaskProgressListener;
import com.sellenia.visualization.CoverageRequirementsCollection;
import com.sellenia.visualization.InterestRegion;
import com.sellenia.visualization.NextGenerationVisualization;
import com.sellenia.visualization.RadioTechnology;
import com.sellenia.visualization.Requirements;
import com.sellenia.visualization.VisualizationViewAsType;
import com.sellenia.visualization.options.ExtrapolationModeEnumType;
import com.sellenia.visualization.options.SupportedVisualizationOptions;
import com.sellenia.visualization.options.VisualizationVariableDefinition;
import com.sellenia.visualization.options.VisualizationVariableValue;
import com.sellenia.visualization.summary.VisualizationStatistics;

import java.util.Map;
import java.util.Set;
import java.util.UUID;

public interface VisualizationManager extends MultiTaskProgressProvider, RangeManager {

    public static final String NAME = "VisualizationManager";

    void resetVisualizations();

    void setInterestRegion(InterestRegion interestRegion);

    void setRequirements(CoverageRequirementsCollection<Requirements> coverageRequirements);

    void notifyInterestRegionListeners();

    /**
     * Takes a set of radio UUIDs for each radio technology.
     */
    void setRadiosForMyAPSelection(Map<RadioTechnology, Set<UUID>> radiosForMyAPSelection);

    void setVisualizationProgress(SingleTaskProgressListener visualizationProgress);

    /**
     * Takes three UUID sets of survey tracks (of interest, surveyTracksNOfInterest, and those to
     * highlight) plus the survey service to resolve them against.
     */
    void setSurveyTracksOfInterest(Set<UUID> surveyTracksOfInterest, Set<UUID> surveyTracksNOfInterest,
            Set<UUID> surveyTracksOfHighlighting, SurveyService surveyService);

    /**
     * Paired with getSwitchValue below; both are keyed by the variable definition.
     */
    void setSwitchValue(VisualizationVariableDefinition key, VisualizationVariableValue value);

    NextGenerationVisualization createVisualization(String string);

    void addProgressListenerForPositioningSystem(MultiTaskProgressListener listener);

    Map<RadioTechnology, ExtrapolationModeEnumType.ExtrapolationModeEnumTypeValue> reset(ModelService modelService, boolean visualizeEntireSurvey) throws InterruptedException;

    Object getModule(String moduleName);

    Map<String, Object> getModules();
    
    void initializeCapacityRequirements();
    
    void setVisualizationViewAsType(VisualizationViewAsType viewAsType);
    
    VisualizationStatistics createVisualizationStatistics();

    /**
     * Options are looked up by a technology given as a string, not as a RadioTechnology value.
     */
    SupportedVisualizationOptions getSupportedOptions(String technology);

    VisualizationVariableValue getSwitchValue(VisualizationVariableDefinition key);

}
