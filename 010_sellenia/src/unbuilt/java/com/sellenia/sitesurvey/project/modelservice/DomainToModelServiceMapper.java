/*
 * Turns a SiteSurveyDomain into a ModelService: it creates a lazy model service over the domain,
 * then runs a fixed series of per-entity mappers that each add their part to it. One factory
 * builds the mapper with EmptyMapFilter.INSTANCE and the other with a caller-supplied MapFilter.
 * Whenever that filter accepts at least one map, the model service is a MapFilteredModelService
 * rather than a plain LazyModelService. The mapper keeps its conversion, specification,
 * granularity and id-manager settings for its whole lifetime, so one instance can serve several
 * map calls, with radio ids reset at the start of each.
 */
package com.sellenia.sitesurvey.project.modelservice;

import com.sellenia.commons.specification.FixedBooleanSpecification;
import com.sellenia.commons.specification.Specification;
import com.sellenia.modelservice.ModelService;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.granularity.GranularityPolicy;
import com.sellenia.sitesurvey.model.normalization.ConversionFunctionProvider;
import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.sitesurvey.project.idmanager.IdManager;
import com.sellenia.survey.esx.store.BinaryStore;
import com.sellenia.survey.esx.store.InMemoryBinaryStore;
import com.sellenia.survey.model.map.Map;
import com.sellenia.wifi.Card;

import java.util.Iterator;
import java.util.List;

public class DomainToModelServiceMapper {

    private final ConversionFunctionProvider conversionFunctionProvider;
    private final Specification<AccessPointMeasurement> measurementSpecification;
    private final GranularityPolicy granularityPolicy;
    /**
     * Passed unchanged to AccessPointMapper; this class does not read it otherwise.
     */
    private final boolean allowPropagation;
    /**
     * Shared with the model service built on each call and with AccessPointMapper, and unlike
     * radioIdManager it is not reset here, so its state carries over between map calls.
     */
    private final IdManager<AccessPointMeasurement> accessPointMeasurementIdManager;
    private final IdManager<Radio> radioIdManager;
    /**
     * Decides both which model service class is built (see shouldFilterByMap) and which fallback
     * map id SurveyMapper receives (see nullMapId).
     */
    private final MapFilter mapFilter;

    public static DomainToModelServiceMapper createFullModelServiceMapper(
            ConversionFunctionProvider conversionFunctionProvider,
            Specification<AccessPointMeasurement> measurementSpecification, GranularityPolicy granularityPolicy,
            boolean allowPropagation, IdManager<AccessPointMeasurement> accessPointMeasurementIdManager,
            IdManager<Radio> radioIdManager) {
        MapFilter emptyFilter = EmptyMapFilter.INSTANCE;
        return new DomainToModelServiceMapper(conversionFunctionProvider, measurementSpecification, granularityPolicy,
                allowPropagation, accessPointMeasurementIdManager, radioIdManager, emptyFilter);
    }

    public static DomainToModelServiceMapper createMapFilteringModelServiceMapper(
            ConversionFunctionProvider conversionFunctionProvider,
            Specification<AccessPointMeasurement> measurementSpecification, GranularityPolicy granularityPolicy,
            boolean allowPropagation, IdManager<AccessPointMeasurement> accessPointMeasurementIdManager,
            IdManager<Radio> radioIdManager, MapFilter mapFilter) {
        return new DomainToModelServiceMapper(conversionFunctionProvider, measurementSpecification, granularityPolicy,
                allowPropagation, accessPointMeasurementIdManager, radioIdManager, mapFilter);
    }

    private DomainToModelServiceMapper(ConversionFunctionProvider conversionFunctionProvider,
            Specification<AccessPointMeasurement> measurementSpecification, GranularityPolicy granularityPolicy,
            boolean allowPropagation, IdManager<AccessPointMeasurement> accessPointMeasurementIdManager,
            IdManager<Radio> radioIdManager, MapFilter mapFilter) {
        this.conversionFunctionProvider = conversionFunctionProvider;
        this.measurementSpecification = measurementSpecification;
        this.granularityPolicy = granularityPolicy;
        this.allowPropagation = allowPropagation;
        this.accessPointMeasurementIdManager = accessPointMeasurementIdManager;
        this.radioIdManager = radioIdManager;
        this.mapFilter = mapFilter;
    }

    public ModelService map(SiteSurveyDomain from) {
        // Convenience entry that enables the 3D step and keeps binaries in a new
        // InMemoryBinaryStore, so no store is shared with earlier calls.
        return map(from, true, new InMemoryBinaryStore());
    }

    public ModelService map(SiteSurveyDomain from, boolean mapForThreeDee, BinaryStore binaryStore) {
        LazyModelService modelService = createEsxModelservice(from, binaryStore, accessPointMeasurementIdManager);
        // A new card IdManager is created for every call, so card ids are not shared between
        // calls, while measurement ids come from the long-lived accessPointMeasurementIdManager.
        return doMapping(from, measurementSpecification, new IdManager<Card>(), modelService, mapForThreeDee);
    }

    private ModelService doMapping(SiteSurveyDomain from,
            Specification<AccessPointMeasurement> measurementSpecification, IdManager<Card> cardIdManager,
            LazyModelService modelService, boolean mapForThreeDee) {
        // The radio IdManager lives as long as the mapper, so it is reset before each mapping run
        // instead of keeping state from the previous one.
        radioIdManager.reset();
        // Mappers run in a fixed order and each writes its part of the domain into the same
        // modelService; maps come first, and the map repository is handed again to RailModelMapper
        // and BuildingMapper below.
        MapMapper mapMapper = new MapMapper(from.getMapRepository(), modelService);
        mapMapper.mapMapRepository();
        RailModelMapper railModelMapper = new RailModelMapper(from.getRailModel(), modelService,
                from.getMapRepository(), granularityPolicy, from.getSettings());
        railModelMapper.mapRailModel();
        ZoneMapper zoneMapper = new ZoneMapper(from.getZoneRepository(), modelService);
        zoneMapper.mapZones();
        ScanningMapper scanningMapper = new ScanningMapper(modelService);
        RouteMapper routeMapper = new RouteMapper(modelService);
        CardMapper cardMapper = new CardMapper(from.getSurveyRepository(), modelService);
        // Cards are mapped before surveys because SurveyMapper is given the same cardIdManager
        // that mapCards has just used.
        cardMapper.mapCards(cardIdManager);
        SurveyMapper surveyMapper = new SurveyMapper(from.getSurveyRepository(), modelService, scanningMapper,
                routeMapper, cardIdManager, nullMapId(from));
        surveyMapper.mapSurveys();
        SurveyGroupMapper surveyGroupMapper = new SurveyGroupMapper(from.getSurveyRepository(), modelService);
        surveyGroupMapper.mapSurveyGroupAssociations();
        PositioningRequirementsMapper positioningRequirementsMapper = new PositioningRequirementsMapper(
                from.getPositioningRequirements(), modelService);
        positioningRequirementsMapper.mapRequirements();
        AntennaTypeMapper antennaTypeMapper = new AntennaTypeMapper(from.getAntennaTypeRepository(), modelService);
        antennaTypeMapper.mapAntennaTypes();
        // Runs after surveys and antenna types have been added, and receives both id managers, the
        // measurement specification and the propagation flag.
        AccessPointMapper accessPointMapper = new AccessPointMapper(from.getCompositeAccessPointRepository(),
                from.getSurveyRepository(), modelService, accessPointMeasurementIdManager, radioIdManager,
                measurementSpecification, allowPropagation);
        accessPointMapper.mapAccessPoints();
        // Reference points from the alignment axis repository are mapped only for 3D output;
        // map(SiteSurveyDomain) always requests it.
        if (mapForThreeDee) {
            ReferencePointMapper referencePointMapper = new ReferencePointMapper(from.getAlignmentAxisRepository(),
                    modelService);
            referencePointMapper.mapReferencePoints();
        }
        BuildingMapper buildingMapper = new BuildingMapper(from.getBuildingRepository(), from.getMapRepository(),
                modelService);
        buildingMapper.mapBuildings();
        AccessPointReplacementMapper accessPointReplacementMapper = new AccessPointReplacementMapper(
                from.getAccessPointReplacementInfos(), modelService);
        accessPointReplacementMapper.map();
        InfraredTransmitterMapper infraredTransmitterMapper = new InfraredTransmitterMapper(
                from.getInfraredTransmitterRepository(), from.getZoneRepository(), modelService);
        infraredTransmitterMapper.map();
        // The returned object is the LazyModelService, or its MapFilteredModelService subtype,
        // that every mapper above wrote into.
        return modelService;
    }

    /**
     * Picks the first map the filter accepts, else the first map in the repository, else -1.
     * Example: a filter accepting maps 7 and 9 in that iteration order gives 7; no accepted maps
     * and a repository listing maps 3 and 5 gives 3; no maps at all gives -1.
     */
    private long nullMapId(SiteSurveyDomain from) {
        Iterator<Map> iter = mapFilter.acceptedMaps().iterator();
        if (iter.hasNext()) {
            return iter.next().getId().toLong();
        }
        List<Map> maps = from.getMapRepository().listAll();
        if (maps.isEmpty()) {
            return -1;
        }
        return maps.get(0).getId().toLong();
    }

    private LazyModelService createEsxModelservice(SiteSurveyDomain from, BinaryStore binaryStore,
            IdManager<AccessPointMeasurement> accessPointMeasurementIdManager) {
        // A non-empty accepted-map set switches to MapFilteredModelService, which also gets the
        // filter; both branches pass an always-matching survey specification, so no survey is
        // excluded by specification here.
        if (shouldFilterByMap()) {
            return new MapFilteredModelService(from, conversionFunctionProvider, alwaysMatchSurvey(), binaryStore,
                    accessPointMeasurementIdManager, mapFilter);
        } else {
            return new LazyModelService(from, conversionFunctionProvider, alwaysMatchSurvey(), binaryStore,
                    accessPointMeasurementIdManager);
        }
    }

    private boolean shouldFilterByMap() {
        return !mapFilter.acceptedMaps().isEmpty();
    }

    private Specification<Survey> alwaysMatchSurvey() {
        return FixedBooleanSpecification.alwaysMatch();
    }

}
