/*
 * A LazyModelService that keeps only content tied to maps accepted by a MapFilter. The constructor
 * turns the accepted maps, and the subset with surveys, into model ids through the id mapper given
 * to it. The add overrides check those ids before delegating to the parent. A position measurement
 * on a map without accepted surveys puts its survey track into an exclusion set. Later
 * survey-group associations for that track are then skipped, and
 * purgeFilteredSurveyRelatedInformation removes its surveys and measurements. For exclusions to
 * count, the measurements must be added before the purge and before the associations.
 */
package com.sellenia.sitesurvey.project.modelservice;

import com.sellenia.commons.specification.Specification;
import com.sellenia.modelservice.DomainToModelIdMapper;
import com.sellenia.modelservice.FloorMapAssociation;
import com.sellenia.modelservice.GlobalProjection;
import com.sellenia.modelservice.MapMultiPolygonRegion;
import com.sellenia.modelservice.MapPositionMeasurement;
import com.sellenia.modelservice.MapProjection;
import com.sellenia.modelservice.PhysicalSignalSourcePosition;
import com.sellenia.modelservice.Survey;
import com.sellenia.modelservice.SurveyGroupAssociation;
import com.sellenia.modelservice.Zone;
import com.sellenia.modelservice.imp.esx.MapSlotSizeProvider;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.ble.BleAdapterInformation;
import com.sellenia.sitesurvey.model.ble.BleDeviceMeasurement;
import com.sellenia.sitesurvey.model.ble.survey.recording.BleTrack;
import com.sellenia.sitesurvey.model.normalization.ConversionFunctionProvider;
import com.sellenia.sitesurvey.model.survey.recording.Track;
import com.sellenia.survey.esx.store.BinaryStore;
import com.sellenia.survey.model.map.Map;
import com.sellenia.visualization.RadioTechnology;
import com.sellenia.visualization.VisualizationResolutionSetting;
import com.sellenia.visualization.VisualizationViewAsType;
import com.sellenia.visualization.options.ExtrapolationModeEnumType;
import com.sellenia.wifi.ScanningUnit;
import com.sellenia.wifi.normalization.RssiConversionFunctionSet;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.UUID;

/**
 * Filters out everything but matching Maps and their content. 
 * Apart of that this is basicly same as {@link LazyModelService}
 */
public class MapFilteredModelService extends LazyModelService {

    /**
     * Model ids of every accepted map; used by the id-based matches checks.
     */
    private final Set<Long> mapIds = new HashSet<>();
    /**
     * Model ids of accepted maps that have surveys; only these admit position measurements.
     */
    private final Set<Long> mapIdWithSurveys = new HashSet<>();
    /**
     * Survey track ids seen on rejected measurements; only ever grows.
     */
    private final Set<UUID> excludedSurveys = new HashSet<>();
    private final MapFilter mapFilter;

    
    public MapFilteredModelService(SiteSurveyDomain domain, ConversionFunctionProvider conversionFunctionProvider,
            VisualizationViewAsType viewAsType,
            RadioTechnologySpecificationCapsule<Track, BleTrack> surveyTrackSpec, BinaryStore binaryStore,
            RadioTechnologyUUIDDataProvider<AccessPointMeasurement, ScanningUnit> wifiIdData,
            RadioTechnologyUUIDDataProvider<BleDeviceMeasurement, BleAdapterInformation> bleIdData,
            RadioTechnologySpecificationCapsule<AccessPointMeasurement, BleDeviceMeasurement> measurementSpec,
            MapFilter mapFilter,
            double receiverHeightM,
            VisualizationResolutionSetting globalFillDistanceSetting,
            MapSlotSizeProvider mapSlotSizeProvider, RssiConversionFunctionSet predictionNormalization,
            DomainToModelIdMapper domainToModelIdMapper, ExtrapolationModeEnumType.ExtrapolationModeEnumTypeValue inputExtrapolationMode) {
        // The parent receives a specification that matches domain maps by membership in the
        // accepted set.
        super(domain, conversionFunctionProvider, viewAsType, surveyTrackSpec,
                mapSpecification(mapFilter.acceptedMaps()),
                binaryStore, wifiIdData, bleIdData, measurementSpec, receiverHeightM,
                globalFillDistanceSetting, mapSlotSizeProvider, predictionNormalization, domainToModelIdMapper, inputExtrapolationMode);
        this.mapFilter = mapFilter;

        // Ids are resolved here, once, through the same id mapper given to the parent.
        for (Map m : mapFilter.acceptedMaps()) {
            mapIds.add(domainToModelIdMapper.getOrCreateModelId(m.getId().toUuid()));
        }
        for (Map m : mapFilter.acceptedMapsWithSurveys()) {
            mapIdWithSurveys.add(domainToModelIdMapper.getOrCreateModelId(m.getId().toUuid()));
        }
    }

    private static Specification<Map> mapSpecification(Set<Map> maps) {
        return new Specification<Map>() {
            @Override
            public boolean matches(Map t) {
                // Membership follows the domain Map's equals and hashCode.
                return maps.contains(t);
            }            
        };
    }
    
    @Override
    public void addMap(com.sellenia.modelservice.Map map) {
        if (matches(map)) {
            super.addMap(map);
        }
    }

    @Override
    public void addZone(Zone zone) {
        // Zones are checked by the filter itself, not by the id sets.
        if (mapFilter.acceptsOpenSpace(zone)) {
            super.addZone(zone);
        }
    }

    @Override
    public void addMapPolygonRegion(MapMultiPolygonRegion mapPolygonRegion) {
        if (matches(mapPolygonRegion.getMapPolygon().getMapId())) {
            super.addMapPolygonRegion(mapPolygonRegion);
        }
    }

    @Override
    public void addMapPositionMeasurement(MapPositionMeasurement mapPositionMeasurement) {
        long mapId = mapPositionMeasurement.getMapPoint().getMapId();
        UUID surveyTrackId = mapPositionMeasurement.getSurveyTrackId();
        // Uses the survey set, so a map that is accepted but has no surveys still rejects
        // measurements. Example: an accepted map with id 5 that is missing from mapIdWithSurveys
        // marks the track as excluded. Id -1 (no map) always passes.
        if (matchesForSurvey(mapId) || mapId == -1) {
           super.addMapPositionMeasurement(mapPositionMeasurement);
        } else {
            excludedSurveys.add(surveyTrackId);
        }
    }
    
    
    /**
     * Removes the surveys that had position measurements on maps outside of the filter,
     * together with all map position measurements of those surveys.
     */
    public void purgeFilteredSurveyRelatedInformation() {
        // Every radio technology is checked, and removal goes through the iterators the service
        // returns.
        for (RadioTechnology radioTechnology : RadioTechnology.values()) {
            Iterator<Survey> allSurveysIterator = allSurveys(radioTechnology);
            while(allSurveysIterator.hasNext()) {
                Survey survey = allSurveysIterator.next();
                if(excludedSurveys.contains(survey.getSurveyTrackId())) {
                    allSurveysIterator.remove();
                }
            }
        }
        // Measurements are pruned after surveys, by the same excluded track ids.
        Iterator<MapPositionMeasurement> allMapPositionMeasurementsIterator = allMapPositionMeasurements();
        while (allMapPositionMeasurementsIterator.hasNext()) {
            MapPositionMeasurement measurement = allMapPositionMeasurementsIterator.next();
            if(excludedSurveys.contains(measurement.getSurveyTrackId())) {
                allMapPositionMeasurementsIterator.remove();
            }
        }        
    }
    
    
    @Override
    public void addSurveyGroupAssociation(SurveyGroupAssociation surveyGroupAssociation) {
        UUID surveyTrackId = surveyGroupAssociation.getSurveyTrackId();
        // Only exclusions already recorded when the association arrives take effect.
        if (!excludedSurveys.contains(surveyTrackId)) {
            super.addSurveyGroupAssociation(surveyGroupAssociation);
        }
    }
    

    @Override
    public void addPhysicalSignalSourcePosition(PhysicalSignalSourcePosition physicalSignalSourcePosition) {
        if (matches(physicalSignalSourcePosition.getPosition().getMapId())) {
            super.addPhysicalSignalSourcePosition(physicalSignalSourcePosition);
        }
    }

    /**
     * Empty body, so no global projection reaches the parent.
     */
    @Override
    public void addGlobalProjection(GlobalProjection globalProjection) {
        // global projections are not added
    }

    @Override
    public void addMapProjection(MapProjection mapProjection) {
        // Kept only when the projection's map point lies on an accepted map.
        if (matches(mapProjection.getMapPoint().getMapId())) {
            super.addMapProjection(mapProjection);
        }
    }

    @Override
    public void addFloorMapAssociations(FloorMapAssociation fma) {
        if (matches(fma.getMapId())) {
            super.addFloorMapAssociations(fma);
        }
    }    

    private boolean matches(long mapId) {
        return mapIds.contains(mapId);
    }
    
    private boolean matchesForSurvey(long mapId) {
        return mapIdWithSurveys.contains(mapId);
    }
    
    private boolean matches(com.sellenia.modelservice.Map map) {
        return mapIds.contains(map.getId());
    }
    
    
}
