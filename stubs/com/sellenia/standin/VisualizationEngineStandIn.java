/*
 * Stand-in for the visualization engine (the "VisualizationManager" of setup "engine" that the heatmaps ask
 * VisualizationManagerFactory for). The engine itself, its registrars (com.sellenia.x.tx, uZ, dO, ...) and its
 * DefaultVisualizationManager are in no part. This stand-in keeps the switch values, value ranges and listeners
 * the program sets and the model service of the last reset, ignores the rest, and hands out visualizations with
 * the model service's id mapper (the heatmap builder asks each for it). The signal strength visualizations
 * (strongest, second and third strongest signal) predict the planned access points' signal on a grid over the map
 * (PredictedSignalStrengthVisualization); every other visualization computes nothing
 * (NullNextGenerationVisualization with an empty result and no value ranges): their heatmaps stay empty, as the
 * engine's models of survey data, interference, data rates, capacity and the rest are in no part.
 */
package com.sellenia.standin;

import com.sellenia.factory.ObjectFactory;
import com.sellenia.factory.ObjectFactoryService;
import com.sellenia.modelservice.DomainToModelIdMapper;
import com.sellenia.modelservice.ModelService;
import com.sellenia.modelservice.SurveyService;
import com.sellenia.positioning.model.IdentifiableMapPoint;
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
import com.sellenia.visualization.VisualizationResult;
import com.sellenia.visualization.VisualizationResultSupport;
import com.sellenia.visualization.VisualizationViewAsType;
import com.sellenia.visualization.administration.VisualizationManager;
import com.sellenia.visualization.administration.Visualizations;
import com.sellenia.visualization.detailed.AssociatedRadioDetailedCommonVisualizationValue;
import com.sellenia.visualization.detailed.ChannelColoringDetailedCommonVisualizationValue;
import com.sellenia.visualization.detailed.DetailedVisualizationResultInfoModel;
import com.sellenia.visualization.detailed.MutualSignalInfoModel;
import com.sellenia.visualization.options.ExtrapolationModeEnumType;
import com.sellenia.visualization.options.SupportedVisualizationOptions;
import com.sellenia.visualization.options.SupportedVisualizationOptionsSet;
import com.sellenia.visualization.options.VisualizationVariableDefinition;
import com.sellenia.visualization.options.VisualizationVariableValue;
import com.sellenia.visualization.summary.VisualizationStatistics;
import com.sellenia.visualization.summary.VisualizationStatisticsDataProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

public class VisualizationEngineStandIn implements VisualizationManager {

    private final List<MultiTaskProgressListener> progressListeners = new ArrayList<>();
    private final List<GeneralRangeListener> rangeListeners = new ArrayList<>();
    private final Map<VisualizationVariableDefinition, VisualizationVariableValue> switchValues = new HashMap<>();
    private final DomainToModelIdMapper domainToModelIdMapper = new DomainToModelIdMapper();
    private final Map<String, Range[]> ranges = new HashMap<>();
    private volatile ModelService modelService;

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
        int nthStrongest = List.of(Visualizations.signalStrength, Visualizations.secondarySignalStrength,
                Visualizations.tertiarySignalStrength).indexOf(name) + 1;
        if (nthStrongest > 0) {
            return new PredictedSignalStrengthVisualization(this, name, nthStrongest);
        }
        VisualizationResult empty = new VisualizationResult(Collections.emptyList(),
                new VisualizationResultSupport(new NoValues(name), VisualizationStatisticsDataProvider.EMPTY));
        return new NullNextGenerationVisualization() {
            @Override
            public DomainToModelIdMapper getDomainToModelIdMapper() {
                return VisualizationEngineStandIn.this.getDomainToModelIdMapper();
            }

            @Override
            public Range[] getRanges() {
                return new Range[0];
            }

            @Override
            public VisualizationResult getDetailedAreas(long mapId) {
                return empty;
            }

            @Override
            public VisualizationResult getSmoothedAreas(long mapId) {
                return empty;
            }

            @Override
            public VisualizationResult getZoneAreas(long mapId) {
                return empty;
            }

            @Override
            public VisualizationResult getScatterPlot(long mapId) {
                return empty;
            }
        };
    }

    /**
     * The values of a visualization that computes nothing: none at any point, and the common value of the kind its
     * heatmap's unit format reads (channel coloring: slot value to channel, associated access point: slot value to
     * radio), here with no slot value standing for any.
     */
    private static class NoValues implements DetailedVisualizationResultInfoModel {
        private final DetailedCommonVisualizationValue common;

        NoValues(String name) {
            if (Visualizations.channelColoring.equals(name)) {
                common = (ChannelColoringDetailedCommonVisualizationValue) slotValue -> null;
            } else if (Visualizations.serviceAreaVisualization.equals(name)) {
                common = (AssociatedRadioDetailedCommonVisualizationValue) slotValue -> null;
            } else {
                common = NO_COMMON_DETAILED_VALUE;
            }
        }

        @Override
        public DetailedCommonVisualizationValue getCommonDetailedValue() {
            return common;
        }

        @Override
        public DetailedVisualizationValue getDetailedValueFor(UUID map, double x, double y) {
            return EMPTY.getDetailedValueFor(map, x, y);
        }

        @Override
        public DetailedVisualizationValue getDetailedValueFor(IdentifiableMapPoint slot) {
            return EMPTY.getDetailedValueFor(slot);
        }

        @Override
        public int getSlotID(UUID map, double x, double y) {
            return EMPTY.getSlotID(map, x, y);
        }

        @Override
        public double getNumericValueFor(UUID map, double x, double y) {
            return EMPTY.getNumericValueFor(map, x, y);
        }

        @Override
        public double getNumericValueFor(IdentifiableMapPoint slot) {
            return EMPTY.getNumericValueFor(slot);
        }

        @Override
        public int getSlotCountFor(UUID map) {
            return EMPTY.getSlotCountFor(map);
        }

        @Override
        public Optional<MutualSignalInfoModel> getMutualSignalInfoModel() {
            return EMPTY.getMutualSignalInfoModel();
        }
    }

    /**
     * The id mapper of the last reset's model service (its map ids are the ones the visualizations know).
     */
    DomainToModelIdMapper getDomainToModelIdMapper() {
        DomainToModelIdMapper mapper = modelService == null ? null : modelService.getDomainToModelIdMapper();
        return mapper != null ? mapper : domainToModelIdMapper;
    }

    ModelService getModelService() {
        return modelService;
    }

    Range[] getRanges(String typeId) {
        return ranges.get(typeId);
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
        this.modelService = modelService;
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
        return new PredictedSignalStrengthVisualization.SlotStatistics();
    }

    @Override
    public SupportedVisualizationOptions getSupportedOptions(String technology) {
        return new SupportedVisualizationOptionsSet();
    }

    @Override
    public void setRange(String typeId, Range[] ranges) {
        this.ranges.put(typeId, ranges);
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
