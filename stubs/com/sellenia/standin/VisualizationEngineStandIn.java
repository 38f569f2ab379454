/*
 * Stand-in for the visualization engine (the "VisualizationManager" of setup "engine" that the heatmaps ask
 * VisualizationManagerFactory for). The engine itself, its registrars (com.sellenia.x.tx, uZ, dO, ...) and its
 * DefaultVisualizationManager are in no part. This stand-in keeps the switch values and listeners the
 * program sets, ignores the rest, and hands out visualizations that compute nothing
 * (NullNextGenerationVisualization, with the id mapper the heatmap builder asks each for), so the heatmap code
 * runs and shows no values.
 */
package com.sellenia.standin;

import com.sellenia.factory.ObjectFactory;
import com.sellenia.factory.ObjectFactoryService;
import com.sellenia.modelservice.DomainToModelIdMapper;
import com.sellenia.modelservice.ModelService;
import com.sellenia.modelservice.SurveyService;
import com.sellenia.progress.MultiTaskProgressListener;
import com.sellenia.progress.SingleTaskProgressListener;
import com.sellenia.visualization.CoverageRequirementsCollection;
import com.sellenia.visualization.GeneralRangeListener;
import com.sellenia.visualization.InterestRegion;
import com.sellenia.visualization.NextGenerationVisualization;
import com.sellenia.visualization.NullNextGenerationVisualization;
import com.sellenia.visualization.RadioTechnology;
import com.sellenia.visualization.Range;
import com.sellenia.visualization.Requirements;
import com.sellenia.visualization.VisualizationViewAsType;
import com.sellenia.visualization.administration.VisualizationManager;
import com.sellenia.visualization.options.ExtrapolationModeEnumType;
import com.sellenia.visualization.options.SupportedVisualizationOptions;
import com.sellenia.visualization.options.SupportedVisualizationOptionsSet;
import com.sellenia.visualization.options.VisualizationVariableDefinition;
import com.sellenia.visualization.options.VisualizationVariableValue;
import com.sellenia.visualization.summary.VisualizationStatistics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class VisualizationEngineStandIn implements VisualizationManager {

    private final List<MultiTaskProgressListener> progressListeners = new ArrayList<>();
    private final List<GeneralRangeListener> rangeListeners = new ArrayList<>();
    private final Map<VisualizationVariableDefinition, VisualizationVariableValue> switchValues = new HashMap<>();
    private final DomainToModelIdMapper domainToModelIdMapper = new DomainToModelIdMapper();

    /**
     * Registers the stand-in as "VisualizationManager", setup "engine", and the coordinate system validator
     * stand-in as "CoordinateSystemValidator".
     */
    public static class Factory implements ObjectFactory {

        public Factory(ObjectFactoryService factoryService) {
            factoryService.register(VisualizationManager.NAME, "engine", this);
            factoryService.register("CoordinateSystemValidator", "default", objectType -> new CoordinateSystemValidatorStandIn());
        }

        @Override
        public Object createObject(String objectType) {
            return new VisualizationEngineStandIn();
        }
    }

    @Override
    public void resetVisualizations() {
    }

    @Override
    public void setInterestRegion(InterestRegion interestRegion) {
    }

    @Override
    public void setRequirements(CoverageRequirementsCollection<Requirements> coverageRequirements) {
    }

    @Override
    public void notifyInterestRegionListeners() {
    }

    @Override
    public void setRadiosForMyAPSelection(Map<RadioTechnology, Set<UUID>> radiosForMyAPSelection) {
    }

    @Override
    public void setVisualizationProgress(SingleTaskProgressListener visualizationProgress) {
    }

    @Override
    public void setSurveyTracksOfInterest(Set<UUID> surveyTracksOfInterest, Set<UUID> surveyTracksNOfInterest,
            Set<UUID> surveyTracksOfHighlighting, SurveyService surveyService) {
    }

    @Override
    public void setSwitchValue(VisualizationVariableDefinition key, VisualizationVariableValue value) {
        switchValues.put(key, value);
    }

    @Override
    public VisualizationVariableValue getSwitchValue(VisualizationVariableDefinition key) {
        return switchValues.containsKey(key) ? switchValues.get(key) : key.getGlobalDefaultValue();
    }

    @Override
    public NextGenerationVisualization createVisualization(String name) {
        return new NullNextGenerationVisualization() {
            @Override
            public DomainToModelIdMapper getDomainToModelIdMapper() {
                return domainToModelIdMapper;
            }
        };
    }

    @Override
    public void addProgressListenerForPositioningSystem(MultiTaskProgressListener listener) {
        progressListeners.add(listener);
    }

    /**
     * Each technology keeps the model's input extrapolation mode.
     */
    @Override
    public Map<RadioTechnology, ExtrapolationModeEnumType.ExtrapolationModeEnumTypeValue> reset(ModelService modelService,
            boolean visualizeEntireSurvey) throws InterruptedException {
        Map<RadioTechnology, ExtrapolationModeEnumType.ExtrapolationModeEnumTypeValue> modes = new EnumMap<>(RadioTechnology.class);
        for (RadioTechnology technology : RadioTechnology.values()) {
            modes.put(technology, modelService.getInputExtrapolationMode());
        }
        return modes;
    }

    @Override
    public Object getModule(String moduleName) {
        return null;
    }

    @Override
    public Map<String, Object> getModules() {
        return Collections.emptyMap();
    }

    @Override
    public void initializeCapacityRequirements() {
    }

    @Override
    public void setVisualizationViewAsType(VisualizationViewAsType viewAsType) {
    }

    @Override
    public VisualizationStatistics createVisualizationStatistics() {
        return VisualizationStatistics.EMPTY;
    }

    @Override
    public SupportedVisualizationOptions getSupportedOptions(String technology) {
        return new SupportedVisualizationOptionsSet();
    }

    @Override
    public void setRange(String typeId, Range[] ranges) {
    }

    @Override
    public void addListener(GeneralRangeListener listener) {
        rangeListeners.add(listener);
    }

    @Override
    public void removeListener(GeneralRangeListener listener) {
        rangeListeners.remove(listener);
    }

    @Override
    public void addProgressListener(MultiTaskProgressListener listener) {
        progressListeners.add(listener);
    }

    @Override
    public void removeProgressListener(MultiTaskProgressListener listener) {
        progressListeners.remove(listener);
    }
}
