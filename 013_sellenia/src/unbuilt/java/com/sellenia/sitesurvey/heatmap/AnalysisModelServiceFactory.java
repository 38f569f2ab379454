package com.sellenia.sitesurvey.heatmap;

import com.sellenia.modelservice.DomainToModelIdMapper;
import com.sellenia.modelservice.ModelService;
import com.sellenia.sitesurvey.heatmap.mode.SignalPredictionMode;
import com.sellenia.sitesurvey.heatmap.modelservice.MapFiltering;
import com.sellenia.sitesurvey.heatmap.type.HeatmapType;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.ble.BleAdapterInformation;
import com.sellenia.sitesurvey.model.ble.BleDeviceMeasurement;
import com.sellenia.sitesurvey.model.granularity.GranularityPolicy;
import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.sitesurvey.model.normalization.ConversionFunctionProvider;
import com.sellenia.sitesurvey.project.ActiveProject;
import com.sellenia.sitesurvey.project.modelservice.DomainToModelServiceMapper;
import com.sellenia.sitesurvey.project.modelservice.MapFilter;
import com.sellenia.sitesurvey.project.modelservice.RadioTechnologySpecificationCapsule;
import com.sellenia.sitesurvey.project.modelservice.RadioTechnologyUUIDDataProvider;
import com.sellenia.sitesurvey.project.modelservice.SiteSurveyMapFilter;
import com.sellenia.survey.model.map.Map;
import com.sellenia.visualization.options.ExtrapolationModeEnumType;
import com.sellenia.wifi.ScanningUnit;
import com.sellenia.wifi.normalization.RssiConversionFunctionSet;
import com.sellenia.accesspoint.ThreeDeeLevel;
import com.sellenia.accesspoint.CapacityRelatedAreaService;

import java.util.Collections;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Builds the model service behind a heatmap. It also remembers the slot size picked for the active
 * map on the most recent build.
 */
public class AnalysisModelServiceFactory {

    private static final Logger LOGGER = Logger.getLogger(AnalysisModelServiceFactory.class);
    private final SiteSurveyDomain siteSurveyDomain;
    private final ActiveProject activeProject;
    /**
     * Holds NaN until createSiteSurveyModelService has run once. After that it holds the active
     * map's slot size from the latest call.
     */
    private double latestSlotSizeForActiveMap = Double.NaN;
    private final RadioTechnologyUUIDDataProvider<AccessPointMeasurement, ScanningUnit> wifiIdData;
    private final RadioTechnologyUUIDDataProvider<BleDeviceMeasurement, BleAdapterInformation> bleIdData;

    public AnalysisModelServiceFactory(SiteSurveyDomain siteSurveyDomain,
                                       RadioTechnologyUUIDDataProvider<AccessPointMeasurement, ScanningUnit> wifiIdData,
                                       RadioTechnologyUUIDDataProvider<BleDeviceMeasurement, BleAdapterInformation> bleIdData,
                                       ActiveProject activeProject,
                                       ActiveMapSelection activeMapSelection) {
        this.siteSurveyDomain = siteSurveyDomain;
        this.wifiIdData = wifiIdData;
        this.bleIdData = bleIdData;
        this.activeProject = activeProject;
    }

    /**
     * Choice of maps: with 3D off, only the active map. With 3D on and level FULL, the global set.
     * With any other level, a local set around the active map for that level.
     */
    private Set<Map> createSiteSurveyMapSet(ThreeDeeLevel propagationBetweenFloorsMode, boolean is3dEnabled,
                                            Map activeMap) {
        if (is3dEnabled) {
            if (propagationBetweenFloorsMode == ThreeDeeLevel.FULL) {
                return createPositioningMapSet(activeMap);
            } else {
                return MapFiltering.createLocalActiveMapSet(activeMap, siteSurveyDomain,
                                                            propagationBetweenFloorsMode);
            }
        } else {
            LOGGER.info("3D status is false. Processing data for the visible map only");
            return Collections.singleton(activeMap);
        }
    }

    private Set<Map> createPositioningMapSet(Map activeMap) {
        return MapFiltering.createGlobalActiveMapSet(activeMap, siteSurveyDomain);
    }

    public ModelService createSiteSurveyModelService(HeatmapType heatmapType,
                                                     SignalPredictionMode signalPredictionModel,
                                                     boolean is3dEnabled,
                                                     Map map,
                                                     GranularityPolicy granularityPolicy,
                                                     ConversionFunctionProvider conversionFunctionProvider,
                                                     double fillDistance,
                                                     RssiConversionFunctionSet rssiConversionFunctionSet) {
        // Every extrapolation mode except RAW counts as extrapolating. The same flag feeds both
        // slot sizing and the service mapper.
        boolean shouldExtrapolate = signalPredictionModel.getExtrapolationMode() != ExtrapolationModeEnumType.RAW;
        // The filter and the service mapper share this one id mapper, so both give the same model
        // ids to the same maps.
        DomainToModelIdMapper mapper = new DomainToModelIdMapper();
        MapFilter filter = SiteSurveyMapFilter.create(mapper, map, createSiteSurveyMapSet(
                signalPredictionModel.getPropagationBetweenFloorsMode(), is3dEnabled, map));
        LOGGER.debug(String.format("Filter for non capacity: %s", filter));
        // Only the maps the filter accepts get a slot size in the map built below.
        Set<Map> acceptedMaps = filter.acceptedMaps();
        LOGGER.debug("Maps included in the visualization are: " + acceptedMaps);
        java.util.Map<Map, Double> slotSizeForEachFloor = CapacityRelatedAreaService.calculateSlotSizes(
                siteSurveyDomain.getMapRepository(), siteSurveyDomain.getCapacityRelatedAreaRepository(),
                siteSurveyDomain.getAccessPointRepository(), shouldExtrapolate,
                candidateMap -> acceptedMaps.contains(candidateMap), granularityPolicy.getVisualizationMode(),
                granularityPolicy.getGlobalFillDistanceSetting());
        // This is stored before mapping starts, so it reflects this call even if the mapping step
        // below throws.
        latestSlotSizeForActiveMap = slotSizeForEachFloor.get(map);
        return DomainToModelServiceMapper.createMapFilteringModelServiceMapper(conversionFunctionProvider,
                heatmapType.getViewAsType(),
                wifiIdData,
                bleIdData,
                RadioTechnologySpecificationCapsule.selectAllAccessPointMeasurements(),
                granularityPolicy,
                slotSizeForEachFloor,
                shouldExtrapolate,
                filter,
                fillDistance,
                rssiConversionFunctionSet,
                mapper,
                signalPredictionModel.getExtrapolationMode()).map(siteSurveyDomain, is3dEnabled,
                                                                  activeProject.getBinaryStore());
    }

    /**
     * Returns NaN if no model service has been created yet.
     */
    public double getSlotSizeForLatestVisualization() {
        return latestSlotSizeForActiveMap;
    }
}
