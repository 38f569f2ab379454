/*
 * Builds the model service that feeds a heatmap and records the slot size used for the active map.
 * createSiteSurveyModelService picks the maps to include from the floor propagation mode and the
 * 3D flag, and wraps them in a capacity or non-capacity map filter. It computes a fill distance
 * for each accepted map, then hands everything to a domain mapper that produces the service. The
 * one mutable field is written on each create call and read through
 * getSlotSizeForLatestVisualization. updateModelService refreshes access points on an existing
 * service and does not rebuild it.
 */
package com.sellenia.sitesurvey.heatmap;

import com.sellenia.modelservice.DomainToModelIdMapper;
import com.sellenia.modelservice.ModelService;
import com.sellenia.sitesurvey.heatmap.annotation.CapacityVisualization;
import com.sellenia.sitesurvey.heatmap.mode.SignalPredictionMode;
import com.sellenia.sitesurvey.heatmap.modelservice.MapFiltering;
import com.sellenia.sitesurvey.heatmap.type.HeatmapType;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.ble.BleAdapterInformation;
import com.sellenia.sitesurvey.model.ble.BleDeviceMeasurement;
import com.sellenia.sitesurvey.model.filtering.ResetDataSourcePredicates;
import com.sellenia.sitesurvey.model.granularity.GranularityPolicy;
import com.sellenia.sitesurvey.model.normalization.ConversionFunctionProvider;
import com.sellenia.sitesurvey.project.ActiveProject;
import com.sellenia.sitesurvey.project.modelservice.AccessPointMapper;
import com.sellenia.sitesurvey.project.modelservice.CapacityMapFilter;
import com.sellenia.sitesurvey.project.modelservice.DomainToModelServiceMapper;
import com.sellenia.sitesurvey.project.modelservice.LazyModelService;
import com.sellenia.sitesurvey.project.modelservice.MapFilter;
import com.sellenia.sitesurvey.project.modelservice.RadioTechnologyUUIDDataProvider;
import com.sellenia.sitesurvey.project.modelservice.SiteSurveyMapFilter;
import com.sellenia.survey.model.map.Map;
import com.sellenia.visualization.control.VisualizationDataModelInitializationMode;
import com.sellenia.visualization.options.ExtrapolationModeEnumType;
import com.sellenia.wifi.ScanningUnit;
import com.sellenia.wifi.normalization.RssiConversionFunctionSet;
import com.sellenia.support.FloorMode;
import com.sellenia.support.CapacityRelatedAreaService;

import java.util.Collections;
import java.util.Set;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AnalysisModelServiceFactory {
    private static final Logger LOGGER = LoggerFactory.getLogger(AnalysisModelServiceFactory.class);

    private final SiteSurveyDomain siteSurveyDomain;
    private final ActiveProject activeProject;
    /**
     * Holds NaN until the first createSiteSurveyModelService call, so callers of
     * getSlotSizeForLatestVisualization must handle NaN before any visualization has been built.
     */
    private double latestSlotSizeForActiveMap = Double.NaN;
    private final RadioTechnologyUUIDDataProvider<AccessPointMeasurement, ScanningUnit> wifiIdData;
    private final RadioTechnologyUUIDDataProvider<BleDeviceMeasurement, BleAdapterInformation> bleIdData;

    public AnalysisModelServiceFactory(final SiteSurveyDomain siteSurveyDomain, RadioTechnologyUUIDDataProvider<AccessPointMeasurement, ScanningUnit> wifiIdData,
                                       RadioTechnologyUUIDDataProvider<BleDeviceMeasurement, BleAdapterInformation> bleIdData, ActiveProject activeProject) {
        this.siteSurveyDomain = siteSurveyDomain;
        this.wifiIdData = wifiIdData;
        this.bleIdData = bleIdData;
        this.activeProject = activeProject;
    }

    /**
     * @param floorMode whether we process all maps (positioning) or only single active map or single floor
     * @param is3d whether we are in 3d and visualization data be taken from all levels or active map only
     * @param activeMap the map selected as active map
     */
    private Set<Map> createSiteSurveyMapSet(FloorMode floorMode, boolean is3d, Map activeMap) {
        // The result depends on two inputs: in 2D it is the active map only; in 3D with FULL it is
        // the global set; in 3D with any other mode it is the local set for that mode.
        if (is3d) {
            if (floorMode == FloorMode.FULL) {
                return createPositioningMapSet(activeMap);
            } else {
                return MapFiltering.createLocalActiveMapSet(activeMap, siteSurveyDomain, floorMode);
            }
        } else {
            LOGGER.info("3D status is false. Processing data for the visible map only");
            return Collections.singleton(activeMap);
        }
    }

    /**
     * Global set built from the active map and the whole domain, used only for the 3D FULL case.
     */
    private Set<Map> createPositioningMapSet(Map activeMap) {
        return MapFiltering.createGlobalActiveMapSet(activeMap, siteSurveyDomain);
    }

    public ModelService createSiteSurveyModelService(HeatmapType selectedHeatmapType,
                                                     SignalPredictionMode signalPredictionMode,
                                                     boolean is3d,
                                                     Map activeMapSnapshot,
                                                     GranularityPolicy policy, ConversionFunctionProvider conversionFunctionProvider,
                                                     double deviceScale, RssiConversionFunctionSet rssiConversions,
                                                     DomainToModelIdMapper domainToModelIdMapper, ResetDataSourcePredicates resetDataSourcePredicates) {

        // Any extrapolation mode other than RAW counts as extrapolating, and this flag goes to
        // both the fill-distance computation and the mapper.
        final boolean extrapolate = signalPredictionMode.getExtrapolationMode() != ExtrapolationModeEnumType.RAW ;
        MapFilter mapFilter = null;

        // A heatmap type counts as capacity when it carries the CapacityVisualization annotation.
        // Both branches get the same map set and differ only in the filter class built from it.
        if (isCapacity(selectedHeatmapType)) {
            mapFilter = CapacityMapFilter.create(domainToModelIdMapper, activeMapSnapshot, createSiteSurveyMapSet(
                    signalPredictionMode.getPropagationBetweenFloorsMode(), is3d, activeMapSnapshot));
            LOGGER.debug(String.format("Filter for Capacity: %s", mapFilter));
        } else {
            mapFilter = SiteSurveyMapFilter.create(domainToModelIdMapper, activeMapSnapshot, createSiteSurveyMapSet(
                    signalPredictionMode.getPropagationBetweenFloorsMode(), is3d, activeMapSnapshot));
            LOGGER.debug(String.format("Filter for non capacity: %s", mapFilter));
        }
        // The accepted maps become the predicate that limits which maps get a fill distance below.
        Set<?> acceptedMaps = mapFilter.acceptedMaps();
        LOGGER.debug("Maps included in the visualization are: " + acceptedMaps);

        // The fill distances come from the map, capacity-area and access-point repositories. They
        // depend on the extrapolation flag and on the policy's visualization mode and global fill
        // setting, and are limited to maps the filter accepted.
        java.util.Map<Map, Double> mapFillDist = CapacityRelatedAreaService.computeFillDistances(
                siteSurveyDomain.getMapRepository(), siteSurveyDomain.getCapacityRelatedAreaRepository(),
                siteSurveyDomain.getAccessPointRepository(),
                extrapolate, map -> acceptedMaps.contains(map), policy.getVisualizationMode(), policy.getGlobalFillDistanceSetting());

        // The active map's own fill distance is kept as the slot size for the latest
        // visualization. This overwrites the value from any earlier call.
        latestSlotSizeForActiveMap = mapFillDist.get(activeMapSnapshot);

        // The mapper is configured with the filter, the fill distances and the conversion
        // settings. map then turns the domain, the 3D flag and the project's binary store into the
        // service.
        return DomainToModelServiceMapper.createMapFilteringModelServiceMapper(
                conversionFunctionProvider,
                selectedHeatmapType.getViewAsType(),
                wifiIdData, bleIdData, resetDataSourcePredicates,
                policy,
                mapFillDist,
                extrapolate,
                mapFilter,
                deviceScale,
                rssiConversions,
                domainToModelIdMapper, signalPredictionMode.getExtrapolationMode()
        ).map(siteSurveyDomain, is3d, activeProject.getBinaryStore());
    }

    public void updateModelService(ModelService modelService, VisualizationDataModelInitializationMode updateMode,
                                   Supplier<ResetDataSourcePredicates> resetDataSourcePredicatesSupplier) {
        // Only partial update modes trigger the access-point refresh; a full initialization leaves
        // the service untouched here. The service must be a LazyModelService, otherwise the cast
        // throws ClassCastException.
        if (!updateMode.fullInitialization()) {
            new AccessPointMapper(siteSurveyDomain.getAccessPointRepository(), siteSurveyDomain.getSurveyRepository(),
                    resetDataSourcePredicatesSupplier.get(),(LazyModelService)modelService).updateAccessPoints(updateMode);
        }
    }

    public double getSlotSizeForLatestVisualization() {
        return latestSlotSizeForActiveMap;
    }

    private boolean isCapacity(HeatmapType selectedHeatmapType) {
        return selectedHeatmapType.isAnnotatedAs(CapacityVisualization.class);
    }

}
