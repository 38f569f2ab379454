/*
 * Builds a ModelService from a SiteSurveyDomain by running a fixed sequence of mappers that all
 * write into one LazyModelService. The static factories pick the settings and pass them to the
 * private constructor: map filter, whether simulated radios are mapped, receiver height,
 * prediction normalization, id mapper and extrapolation mode. Each map call creates a fresh
 * service and slot-size provider. The service is a MapFilteredModelService when the filter accepts
 * at least one map. Maps are mapped first, then the rail model, scanning units, surveys, groups,
 * antenna types, access points, optional alignment axes, buildings, areas and interferers. The
 * mappers take the id mapper from the service.
 */
package com.sellenia.sitesurvey.project.modelservice;

import com.sellenia.math.radio.threed.PropagationService;
import com.sellenia.modelservice.DomainToModelIdMapper;
import com.sellenia.modelservice.ModelService;
import com.sellenia.modelservice.imp.esx.MapSlotSizeProvider;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.ble.BleAdapterInformation;
import com.sellenia.sitesurvey.model.ble.BleDeviceMeasurement;
import com.sellenia.sitesurvey.model.granularity.GranularityPolicy;
import com.sellenia.sitesurvey.model.normalization.ConversionFunctionProvider;
import com.sellenia.survey.esx.store.BinaryStore;
import com.sellenia.survey.esx.store.InMemoryBinaryStore;
import com.sellenia.visualization.VisualizationViewAsType;
import com.sellenia.visualization.options.ExtrapolationModeEnumType;
import com.sellenia.wifi.ScanningUnit;
import com.sellenia.wifi.normalization.RssiConversionFunctionSet;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DomainToModelServiceMapper {

    private final ConversionFunctionProvider conversionFunctionProvider;
    private final VisualizationViewAsType viewAsType;
    private final RadioTechnologyUUIDDataProvider<AccessPointMeasurement, ScanningUnit> wifiIdData;
    private final RadioTechnologyUUIDDataProvider<BleDeviceMeasurement, BleAdapterInformation> bleIdData;
    private final RadioTechnologySpecificationCapsule<AccessPointMeasurement, BleDeviceMeasurement> selectedAccessPointMeasurementSpec;
    private final GranularityPolicy granularityPolicy;
    /**
     * Filled from the factories' allowPropagationForSimulatedRadios argument and passed to
     * AccessPointMapper as its last argument.
     */
    private final boolean mapPredictedAccessPointPositions;
    /**
     * Switches on filtering in createEsxModelservice only when its accepted-map set is non-empty;
     * it also feeds nullMapId and the interferer mapper.
     */
    private final MapFilter mapFilter;
    private final boolean mapSimulatedRadios;
    private final double receiverHeightM;
    private final RssiConversionFunctionSet predictionNormalization;
    private final DomainToModelIdMapper domainToModelIdMapper;
    /**
     * Slot size per domain map; in doMapping only entries with a finite, non-null value reach the
     * slot-size provider.
     */
    private final Map<com.sellenia.survey.model.map.Map, Double> mapSlotSizeMap;
    private final ExtrapolationModeEnumType.ExtrapolationModeEnumTypeValue inputExtrapolationMode;

    /**
     * Uses EmptyMapFilter and always maps simulated radios. A new DomainToModelIdMapper is
     * created, so ids are not shared with any other mapper instance.
     */
    public static DomainToModelServiceMapper createFullModelServiceMapper(
            ConversionFunctionProvider conversionFunctionProvider,
            VisualizationViewAsType viewAsType,
            RadioTechnologyUUIDDataProvider<AccessPointMeasurement, ScanningUnit> wifiIdData,
            RadioTechnologyUUIDDataProvider<BleDeviceMeasurement, BleAdapterInformation> bleIdData,
            RadioTechnologySpecificationCapsule<AccessPointMeasurement, BleDeviceMeasurement> measurementSpecification,
            GranularityPolicy granularityPolicy,
            Map<com.sellenia.survey.model.map.Map, Double> mapSlotSizeMap,
            boolean allowPropagationForSimulatedRadios,
            double receiverHeightM,
            RssiConversionFunctionSet predictionNormalization,
            ExtrapolationModeEnumType.ExtrapolationModeEnumTypeValue inputExtrapolationMode) {
        // Passed on as the filter even though the caller cannot choose one in this factory.
        MapFilter mapFilter = EmptyMapFilter.INSTANCE;
        return new DomainToModelServiceMapper(
                conversionFunctionProvider,
                viewAsType,
                wifiIdData,
                bleIdData,
                measurementSpecification,
                granularityPolicy,
                mapSlotSizeMap,
                allowPropagationForSimulatedRadios,
                mapFilter,
                true,
                receiverHeightM,
                predictionNormalization,
                new DomainToModelIdMapper(),
                inputExtrapolationMode);
    }

    /**
     * Fixes receiver height at 1.0 m, disables prediction normalization and uses HYBRID
     * extrapolation; the caller supplies the filter, the simulated-radio flag and the id mapper.
     */
    public static DomainToModelServiceMapper createFullModelServiceMapperForPlanning(
            ConversionFunctionProvider conversionFunctionProvider,
            VisualizationViewAsType viewAsType,
            RadioTechnologyUUIDDataProvider<AccessPointMeasurement, ScanningUnit> wifiIdData,
            RadioTechnologyUUIDDataProvider<BleDeviceMeasurement, BleAdapterInformation> bleIdData,
            RadioTechnologySpecificationCapsule<AccessPointMeasurement, BleDeviceMeasurement> selectedAccessPointMeasurementSpec,
            GranularityPolicy granularityPolicy,
            Map<com.sellenia.survey.model.map.Map, Double> mapSlotSizeMap,
            boolean allowPropagationForSimulatedRadios,
            MapFilter mapFilter,
            boolean mapSimulatedRadios, DomainToModelIdMapper domainToModelIdMapper) {
        return new DomainToModelServiceMapper(
                conversionFunctionProvider,
                viewAsType,
                wifiIdData,
                bleIdData,
                selectedAccessPointMeasurementSpec,
                granularityPolicy,
                mapSlotSizeMap,
                allowPropagationForSimulatedRadios,
                mapFilter,
                mapSimulatedRadios,
                1.0,
                PropagationService.NO_PREDICTION_NORMALIZATION,
                domainToModelIdMapper,
                ExtrapolationModeEnumType.HYBRID);
    }

    /**
     * Like the full factory but with a caller-supplied filter and id mapper; simulated radios are
     * always mapped.
     */
    public static DomainToModelServiceMapper createMapFilteringModelServiceMapper(
            ConversionFunctionProvider conversionFunctionProvider,
            VisualizationViewAsType viewAsType,
            RadioTechnologyUUIDDataProvider<AccessPointMeasurement, ScanningUnit> wifiIdData,
            RadioTechnologyUUIDDataProvider<BleDeviceMeasurement, BleAdapterInformation> bleIdData,
            RadioTechnologySpecificationCapsule<AccessPointMeasurement, BleDeviceMeasurement> selectedAccessPointMeasurementSpec,
            GranularityPolicy granularityPolicy,
            Map<com.sellenia.survey.model.map.Map, Double> mapSlotSizeMap,
            boolean allowPropagationForSimulatedRadios, MapFilter mapFilter, double receiverHeightM,
            RssiConversionFunctionSet predictionNormalization,
            DomainToModelIdMapper domainToModelIdMapper,
            ExtrapolationModeEnumType.ExtrapolationModeEnumTypeValue inputExtrapolationMode) {

        return new DomainToModelServiceMapper(
                conversionFunctionProvider,
                viewAsType,
                wifiIdData,
                bleIdData,
                selectedAccessPointMeasurementSpec,
                granularityPolicy,
                mapSlotSizeMap,
                allowPropagationForSimulatedRadios,
                mapFilter,
                true,
                receiverHeightM,
                predictionNormalization,
                domainToModelIdMapper,
                inputExtrapolationMode);
    }

    private DomainToModelServiceMapper(
            ConversionFunctionProvider conversionFunctionProvider,
            VisualizationViewAsType viewAsType,
            RadioTechnologyUUIDDataProvider<AccessPointMeasurement, ScanningUnit> wifiIdData,
            RadioTechnologyUUIDDataProvider<BleDeviceMeasurement, BleAdapterInformation> bleIdData,
            RadioTechnologySpecificationCapsule<AccessPointMeasurement, BleDeviceMeasurement> selectedAccessPointMeasurementSpec,
            GranularityPolicy granularityPolicy,
            Map<com.sellenia.survey.model.map.Map, Double> mapSlotSizeMap,
            boolean mapPredictedAccessPointPositions,
            MapFilter mapFilter,
            boolean mapSimulatedRadios, double receiverHeightM,
            RssiConversionFunctionSet predictionNormalization,
            DomainToModelIdMapper domainToModelIdMapper, ExtrapolationModeEnumType.ExtrapolationModeEnumTypeValue inputExtrapolationMode) {
        this.conversionFunctionProvider = conversionFunctionProvider;
        this.viewAsType = viewAsType;
        this.wifiIdData = wifiIdData;
        this.bleIdData = bleIdData;
        this.selectedAccessPointMeasurementSpec = selectedAccessPointMeasurementSpec;
        this.granularityPolicy = granularityPolicy;
        this.mapSlotSizeMap = mapSlotSizeMap;
        this.mapPredictedAccessPointPositions = mapPredictedAccessPointPositions;
        this.mapFilter = mapFilter;
        this.mapSimulatedRadios = mapSimulatedRadios;
        this.receiverHeightM = receiverHeightM;
        this.predictionNormalization = predictionNormalization;
        this.domainToModelIdMapper = domainToModelIdMapper;
        this.inputExtrapolationMode = inputExtrapolationMode;
    }

    /**
     * Maps with alignment axes into a new in-memory binary store.
     */
    public ModelService map(SiteSurveyDomain from) {
        return map(from, true, new InMemoryBinaryStore());
    }

    /**
     * A new MapSlotSizeProvider is made per call from the global fill distance, so slot sizes
     * added by one call never leak into the next; the id mapper field, by contrast, is reused by
     * every call.
     */
    public ModelService map(SiteSurveyDomain from, boolean mapForThreeDee, BinaryStore binaryStore) {
        MapSlotSizeProvider mapSlotSizeProvider = new MapSlotSizeProvider(granularityPolicy.getGlobalFillDistanceSetting());
        LazyModelService modelService = createEsxModelservice(from, binaryStore, mapSlotSizeProvider,inputExtrapolationMode);
        return doMapping(from, modelService, mapForThreeDee, mapSlotSizeProvider);
    }

    private ModelService doMapping(SiteSurveyDomain from,
            LazyModelService modelService,
            boolean mapAligmentAxes, MapSlotSizeProvider mapSlotSizeProvider) {
        // Maps go first because the ids they receive are needed right below to register per-map
        // slot sizes.
        MapMapper mapMapper = new MapMapper(modelService.getDomainToModelIdMapper(), from.getMapRepository(), modelService);
        Map<com.sellenia.survey.model.map.Map, Long> mapIdMap = mapMapper.mapMapRepository();
        mapIdMap.forEach((domainMap, mapId) -> {
            Double slotSizeM = mapSlotSizeMap.get(domainMap);
            // Maps missing from mapSlotSizeMap, or with NaN or infinite sizes, are skipped.
            // Example: an entry of 0.5 for a map that got id 7 leads to add(7, 0.5).
            if (slotSizeM != null && Double.isFinite(slotSizeM)) {
                mapSlotSizeProvider.add(mapId,slotSizeM);
            }
        });

        RailModelMapper railModelMapper = new RailModelMapper(
                modelService.getDomainToModelIdMapper(),
                from.getRailModel(),
                modelService,
                from.getMapRepository(),
                granularityPolicy,
                from.getCapacityRelatedAreaRepository());
        // Called before scanning units and surveys are mapped.
        railModelMapper.mapRailModel();

        ScanningMapper scanningMapper = new ScanningMapper(modelService);

        RouteMapper routeMapper = new RouteMapper(modelService.getDomainToModelIdMapper(), modelService);

        CardMapper cardMapper = new CardMapper(from.getSurveyRepository(), modelService);
        // Wi-Fi and BLE scanning units are registered before SurveyMapper runs, and that mapper
        // receives the same UUID providers.
        cardMapper.mapScanningUnits(wifiIdData.getScanningUnitUUIDProvider());
        cardMapper.mapBleScanningUnits(bleIdData.getScanningUnitUUIDProvider());

        // The last argument is the fallback map id for surveys without a map; it can be -1 when
        // the domain has no maps.
        SurveyMapper surveyMapper = new SurveyMapper(
                from.getSurveyRepository(),
                modelService,
                scanningMapper, routeMapper, wifiIdData, bleIdData,
                nullMapId(modelService.getDomainToModelIdMapper(), from));
        surveyMapper.mapSurveys();


        // Runs after surveys; with a filtered service, associations of tracks already excluded by
        // position measurements are dropped.
        SurveyGroupMapper surveyGroupMapper = new SurveyGroupMapper(from.getSurveyRepository(), modelService, wifiIdData, bleIdData);
        surveyGroupMapper.mapSurveyGroupAssociations();

        AntennaTypeMapper antennaTypeMapper = new AntennaTypeMapper(modelService.getDomainToModelIdMapper(), from.getAntennaTypeRepository(), modelService);
        antennaTypeMapper.mapAntennaTypes();

        // Receives the chosen measurement spec and both flags: mapSimulatedRadios and
        // mapPredictedAccessPointPositions.
        AccessPointMapper accessPointMapper = new AccessPointMapper(modelService.getDomainToModelIdMapper(), from.getAccessPointRepository(), from.getSurveyRepository(), modelService, wifiIdData, bleIdData, selectedAccessPointMeasurementSpec, mapSimulatedRadios, mapPredictedAccessPointPositions);
        accessPointMapper.mapAccessPoints();

        // Driven by the mapForThreeDee argument of map.
        if (mapAligmentAxes) {
            AlignmentAxisMapper alignmentAxisMapper = new AlignmentAxisMapper(modelService.getDomainToModelIdMapper(), from.getAlignmentAxisRepository(), modelService);
            alignmentAxisMapper.mapReferencePoints();
        }

        BuildingMapper buildingMapper = new BuildingMapper(modelService.getDomainToModelIdMapper(), from.getBuildingRepository(), from.getMapRepository(), modelService);
        buildingMapper.mapBuildings();

        UserDefinedAreaMapper capacityAreaMapper = new UserDefinedAreaMapper(
                modelService.getDomainToModelIdMapper(),
                from.getCapacityRelatedAreaRepository(), from.getMapRepository(),
                modelService);
        capacityAreaMapper.mapCapacityAreas();

        // The only mapper here that gets the filter directly rather than relying on the filtered
        // service.
        DetectedInterfererMapper detectedInterfererMapper = new DetectedInterfererMapper(
                modelService.getDomainToModelIdMapper(),
                from.getInterfererRepository(),
                from.getSurveyRepository(),
                mapFilter,
                modelService);
        detectedInterfererMapper.mapDetectedInterfererEvents();

        // The concrete type is LazyModelService or its map-filtered subclass, as chosen in
        // createEsxModelservice.
        return modelService;
    }

    /**
     * Map id used for surveys when no map is given: the first accepted map that has surveys,
     * otherwise the first map in the repository, or -1 when there are no maps.
     */
    private long nullMapId(DomainToModelIdMapper domainToModelServiceMapper, SiteSurveyDomain from) {
        // The filter's maps with surveys take priority over the repository order.
        Iterator<com.sellenia.survey.model.map.Map> iter = mapFilter.acceptedMapsWithSurveys().iterator();
        if (iter.hasNext()) {
            return domainToModelServiceMapper.getOrCreateModelId(iter.next().getId().toUuid());
        }
        List<com.sellenia.survey.model.map.Map> maps = from.getMapRepository().listAll();
        // -1 is the id that MapFilteredModelService still accepts for position measurements.
        if (maps.isEmpty()) {
            return -1;
        }
        return domainToModelServiceMapper.getOrCreateModelId(maps.get(0).getId().toUuid());
    }

    /**
     * Both variants get a survey-track spec that matches every track, and a resolution setting
     * taken from the granularity policy. Only the filtered one also receives the map filter.
     */
    private LazyModelService createEsxModelservice(SiteSurveyDomain from, BinaryStore binaryStore,
            MapSlotSizeProvider mapSlotSizeProvider, ExtrapolationModeEnumType.ExtrapolationModeEnumTypeValue inputExtrapolationMode) {
        if (shouldFilterByMap()) {
            return new MapFilteredModelService(from, conversionFunctionProvider, viewAsType, RadioTechnologySpecificationCapsule.alwaysMatchSurveyTrack(),
                    binaryStore, wifiIdData, bleIdData, selectedAccessPointMeasurementSpec, mapFilter, receiverHeightM,
                    granularityPolicy.toResolutionSetting(), mapSlotSizeProvider, predictionNormalization, domainToModelIdMapper, inputExtrapolationMode);
        }
        return new LazyModelService(from, conversionFunctionProvider, viewAsType, RadioTechnologySpecificationCapsule.alwaysMatchSurveyTrack(), binaryStore,
               wifiIdData, bleIdData, selectedAccessPointMeasurementSpec, receiverHeightM,
                granularityPolicy.toResolutionSetting(), mapSlotSizeProvider, predictionNormalization, domainToModelIdMapper, inputExtrapolationMode);
    }

    private boolean shouldFilterByMap() {
        // An empty accepted-map set means no filtering, not "accept nothing".
        return !mapFilter.acceptedMaps().isEmpty();
    }

    /**
     * Returns the id mapper given at construction, which every service built by this instance
     * receives.
     */
    public DomainToModelIdMapper getDomainToModelIdMapper() {
        return domainToModelIdMapper;
    }
}
