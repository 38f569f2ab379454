/*
 * Restricts a LazyModelService to the maps a MapFilter accepts: each add method passes an item on
 * to the parent only when its map, zone, link point, context or position is accepted. Accepted map
 * ids and the ids of zones lying on accepted maps are gathered once in the constructor. Rails and
 * zone links are kept only when their link points were added earlier, so link points must be added
 * first. A map position measurement on a rejected map marks its survey as excluded.
 * purgeFilteredSurveyRelatedInformation later removes that survey, its scannings and its position
 * measurements.
 */
package com.sellenia.sitesurvey.project.modelservice;

import com.sellenia.commons.iterator.Elements;
import com.sellenia.commons.specification.Specification;
import com.sellenia.modelservice.Context;
import com.sellenia.modelservice.FloorMapAssociation;
import com.sellenia.modelservice.GlobalProjection;
import com.sellenia.modelservice.LinkPoint;
import com.sellenia.modelservice.MapPolygonRegion;
import com.sellenia.modelservice.MapPositionMeasurement;
import com.sellenia.modelservice.MapProjection;
import com.sellenia.modelservice.PhysicalSignalSourcePosition;
import com.sellenia.modelservice.Rail;
import com.sellenia.modelservice.Scanning;
import com.sellenia.modelservice.SurveyGroupAssociation;
import com.sellenia.modelservice.ZoneLink;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.normalization.ConversionFunctionProvider;
import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.sitesurvey.model.zone.Zone;
import com.sellenia.sitesurvey.project.idmanager.IdManager;
import com.sellenia.survey.esx.store.BinaryStore;
import com.sellenia.survey.model.map.Map;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class MapFilteredModelService extends LazyModelService {

    /**
     * Ids of accepted maps, checked by both matches methods; an empty filter leaves this empty, so
     * no map id matches.
     */
    private final Set<Long> mapIds = new HashSet<Long>();
    private final Set<Long> includedLinkPointIds = new HashSet<Long>();
    /**
     * Surveys with a position measurement on a rejected map. addMapPositionMeasurement fills it,
     * and the purge and addSurveyGroupAssociation read it.
     */
    private final Set<Long> excludedSurveys = new HashSet<Long>();
    private final MapFilter mapFilter;
    /**
     * Ids of zones on accepted maps, used as the accepted context ids in addContext.
     */
    private final Set<Long> acceptedContextIds = new HashSet<Long>();

    public MapFilteredModelService(final SiteSurveyDomain domain,
                                   final ConversionFunctionProvider conversionFunctionProvider,
                                   final Specification<Survey> surveySpec,
                                   final BinaryStore binaryStore,
                                   final IdManager<AccessPointMeasurement> accessPointMeasurementIdManager,
                                   final MapFilter mapFilter) {
        // The parent gets a map specification matching only the accepted maps, so the structure
        // data it serves follows the same filter.
        super(domain, conversionFunctionProvider, surveySpec, mapSpecification(mapFilter.acceptedMaps()), binaryStore, accessPointMeasurementIdManager);
        this.mapFilter = mapFilter;
        for (Map m : mapFilter.acceptedMaps()) {
            mapIds.add(m.getId().toLong());
        }
        for (Zone each : Elements.of(acceptedZones(domain, mapFilter))) {
            acceptedContextIds.add(each.getId().toLong());
        }
    }

    private Iterator<Zone> acceptedZones(final SiteSurveyDomain domain,
                                         final MapFilter mapFilter) {
        return domain.getZoneRepository().findAll(
                new Specification<com.sellenia.sitesurvey.model.zone.Zone>() {
                    public boolean matches(Zone t) {
                        // An empty accepted set accepts every zone here, whereas mapSpecification
                        // and matches() accept no map for an empty set.
                        if (mapFilter.acceptedMaps().isEmpty()) {
                            return true;
                        }
                        return mapFilter.acceptedMaps().contains(t.getMap());
                    }
                });
    }

    private static Specification<Map> mapSpecification(final Set<Map> maps) {
        return new Specification<Map>() {

            public boolean matches(Map t) {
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
    public void addZone(com.sellenia.modelservice.Zone zone) {
        if (mapFilter.acceptsOpenSpace(zone)) {
            super.addZone(zone);
        }
    }

    @Override
    public void addContext(Context context) {
        // Contexts are matched by id against the zones gathered in the constructor, not through
        // the MapFilter.
        if (acceptedContextIds.contains(context.getId())) {
            super.addContext(context);
        }
    }

    @Override
    public void addLinkPoint(LinkPoint point) {
        if (mapFilter.acceptsRailPoint(point)) {
            super.addLinkPoint(point);
            includedLinkPointIds.add(point.getId());
        }
    }

    @Override
    public void addRail(Rail rail) {
        // Both ends must have passed addLinkPoint earlier; e.g. a rail between link points 7 and 9
        // is dropped when only 7 was accepted.
        if (haveLinkPoint(rail.getLinkPoint1Id())
                && haveLinkPoint(rail.getLinkPoint2Id())) {
            super.addRail(rail);
        }
    }

    @Override
    public void addZoneLink(ZoneLink modelLink) {
        if (haveLinkPoint(modelLink.getLinkPointId())) {
            super.addZoneLink(modelLink);
        }
    }

    @Override
    public void addMapPolygonRegion(MapPolygonRegion mapPolygonRegion) {
        if (matches(mapPolygonRegion.getMapPolygon().getMapId())) {
            super.addMapPolygonRegion(mapPolygonRegion);
        }
    }

    @Override
    public void addMapPositionMeasurement(MapPositionMeasurement mapPositionMeasurement) {
        final long mapId = mapPositionMeasurement.getMapPoint().getMapId();
        final long surveyId = mapPositionMeasurement.getSurveyId();
        // Measurements on an accepted map are kept, and so are those with map id -1. Any other map
        // id puts the whole survey on the excluded list without keeping the measurement.
        if (matches(mapId)) {
            super.addMapPositionMeasurement(mapPositionMeasurement);
        } else {
            // map ID is -1 (no map ID) OR the model service filtered that survey
            boolean measurementWithoutMap = (mapId == -1);
            if (!measurementWithoutMap) {
                excludedSurveys.add(surveyId);
            } else {
                super.addMapPositionMeasurement(mapPositionMeasurement);
            }
        }
    }

    /**
     * Must run after all map position measurements are added, since only then is excludedSurveys
     * complete. It removes entries of excluded surveys through the remove method of the parent's
     * iterators.
     */
    public void purgeFilteredSurveyRelatedInformation() {
        for (Iterator<com.sellenia.modelservice.Survey> allSurveysIterator = allSurveys(); allSurveysIterator.hasNext();) {
            com.sellenia.modelservice.Survey survey = allSurveysIterator.next();
            if (excludedSurveys.contains(survey.getId())) {
                allSurveysIterator.remove();
            }
        }
        for (Iterator<Scanning> allScanningsIterator = allScannings(); allScanningsIterator.hasNext();) {
            Scanning scanning = allScanningsIterator.next();
            if (excludedSurveys.contains(scanning.getSurveyId())) {
                allScanningsIterator.remove();
            }
        }
        for (Iterator<MapPositionMeasurement> allMapPositionMeasurementsIterator = allMapPositionMeasurements(); allMapPositionMeasurementsIterator.hasNext();) {
            MapPositionMeasurement measurement = allMapPositionMeasurementsIterator.next();
            if (excludedSurveys.contains(measurement.getSurveyId())) {
                allMapPositionMeasurementsIterator.remove();
            }
        }
    }


    @Override
    public void addSurveyGroupAssociation(
            SurveyGroupAssociation surveyGroupAssociation) {
        final long surveyId = surveyGroupAssociation.getSurveyId();
        // Checks excludedSurveys as it stands at this call, so an association added before the
        // survey's rejected position measurement is kept.
        if (!excludedSurveys.contains(surveyId)) {
            super.addSurveyGroupAssociation(surveyGroupAssociation);
        }
    }

    public void addPhysicalSignalSourcePosition(PhysicalSignalSourcePosition physicalSignalSourcePosition) {
        if (matches(physicalSignalSourcePosition.getPosition().getMapId())) {
            super.addPhysicalSignalSourcePosition(physicalSignalSourcePosition);
        }
    }

    public void addGlobalProjection(GlobalProjection globalProjection) {
        // global projections are not carried over into the filtered service
    }


    public void addMapProjection(MapProjection mapProjection) {
        if (matches(mapProjection.getMapPoint().getMapId())) {
            super.addMapProjection(mapProjection);
        }
    }

    public void addFloorMapAssociations(FloorMapAssociation fma) {
        if (matches(fma.getMapId())) {
            super.addFloorMapAssociations(fma);
        } 
    }
    
    private boolean haveLinkPoint(long linkPointId) {
        return this.includedLinkPointIds.contains(linkPointId);
    }

    private boolean matches(long mapId) {
        return mapIds.contains(mapId);
    }

    private boolean matches(com.sellenia.modelservice.Map map) {
        return mapIds.contains(map.getId());
    }

}
