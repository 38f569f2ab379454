/*
 * Builds, for a given map, the shape of each user-defined area after cutting out exclusion areas,
 * holes in the floor and any other user-defined area nested inside it. Inputs are filtered by map
 * and completion. A default area covering the map's crop viewport may be appended when data
 * positions (simulated access points and primary-survey route points) are not all covered. For
 * each target area, the code converts shapes to Polygon2D, finds nested areas by overlap and by
 * comparing leftover areas, unites everything to remove, subtracts it with JTS and turns the
 * result into java.awt Area objects. At construction, listeners are attached to every non-null
 * repository and route changes to a per-map invalidation hook.
 */
package com.sellenia.sitesurvey.model.capacityrelatedareas;

import com.sellenia.commons.geometry.Point;
import com.sellenia.commons.geometry.Polygon;
import com.sellenia.commons.stream.StreamUtils;
import com.sellenia.geometry2d.MultiPolygon2D;
import com.sellenia.geometry2d.Point2D;
import com.sellenia.geometry2d.Polygon2D;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointRepository;
import com.sellenia.sitesurvey.model.holeinfloor.HoleInFloor;
import com.sellenia.sitesurvey.model.holeinfloor.HoleInFloorRepository;
import com.sellenia.sitesurvey.model.requirements.RequirementRepository;
import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.sitesurvey.model.survey.SurveyRepository;
import com.sellenia.sitesurvey.model.survey.route.Route;
import com.sellenia.sitesurvey.model.survey.route.RoutePoint;
import com.sellenia.sitesurvey.position.Positional;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.entity.NullUuid;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.Position;
import com.sellenia.survey.repository.DefaultActionRepositoryListener;
import com.sellenia.survey.repository.Repository;
import com.sellenia.survey.repository.RepositoryListener;

import java.awt.Shape;
import java.awt.geom.Area;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.log4j.Logger;
import org.locationtech.jts.awt.ShapeWriter;
import org.locationtech.jts.geom.Geometry;

/**
 * The access-point and survey repositories may be null; each use of them checks for null and
 * treats it as having no data or no listener.
 */
public class UserDefinedAreaPolygonCache {
    
    private static final Logger logger = Logger.getLogger(CapacityRelatedAreaRepository.class);

    private final CapacityRelatedAreaRepository repository;
    private final HoleInFloorRepository holeInFloorRepository;
    private final RequirementRepository requirementRepository;
    private final AccessPointRepository accessPointRepository;
    private final SurveyRepository surveyRepository;
    /**
     * When true, createAreaPolygonsFor may append a synthetic area covering the map; when false,
     * only stored areas are returned.
     */
    private boolean allowAddingExtraTopology = true;

    /**
     * Without access-point and survey repositories there are no data positions, so hasData is
     * false and isAllDataInsideAreas holds vacuously; a default area is then added only when the
     * map has no qualifying user-defined areas.
     */
    public UserDefinedAreaPolygonCache(
            CapacityRelatedAreaRepository repository,
            HoleInFloorRepository holeInFloorRepository,
            RequirementRepository requirementRepository) {
        this(repository, holeInFloorRepository, requirementRepository, null, null);
    }
    
    public UserDefinedAreaPolygonCache(
            CapacityRelatedAreaRepository repository,
            HoleInFloorRepository holeInFloorRepository,
            RequirementRepository requirementRepository,
            AccessPointRepository accessPointRepository,
            SurveyRepository surveyRepository) {
        
        this.repository = repository;
        this.holeInFloorRepository = holeInFloorRepository;
        this.requirementRepository = requirementRepository;
        this.accessPointRepository = accessPointRepository;
        this.surveyRepository = surveyRepository;
        
        // The listeners capture this instance through method references, so the repositories hold
        // it from the end of construction on.
        addListeners();
    }

    private void addListeners() {
        addListener(repository,            this::invalidateForArea);
        addListener(holeInFloorRepository, this::invalidateForHole);
        addListener(accessPointRepository, this::invalidateForAccessPoint);
        addListener(surveyRepository,      this::invalidateForSurvey);
    }

    /**
     * A null repository is skipped; otherwise the per-entity callback is wrapped by
     * DefaultActionRepositoryListener.create and attached, so the consumer receives the changed
     * entity.
     */
    private <E> void addListener(Repository<E> repository, Consumer<E> defaultAction) {
        if ( repository == null ) return;
        
        RepositoryListener<E> listener = DefaultActionRepositoryListener.create(defaultAction);
        repository.addListener(listener);
    }

    private void invalidateForArea(CapacityRelatedArea area) {
        var map = area.getMap();
        invalidateCacheForMap(map);
    }

    private void invalidateForHole(HoleInFloor hole) {
        var map = hole.getMap();
        invalidateCacheForMap(map);
    }
    
    private void invalidateForAccessPoint(AccessPoint ap) {
        var map = ap.getPosition().getMap();
        invalidateCacheForMap(map);
    }
    
    /**
     * A recording's route can span several maps; distinct() makes each map reached by a route
     * point invalidate once.
     */
    private void invalidateForSurvey(Survey survey) {
        Route route = survey.getRecording().getRoute();
        route.stream()
            .map(Positional::getPosition)
            .map(Position::getMap)
            .distinct()
            .forEach(this::invalidateCacheForMap);
    }
    
    private void invalidateCacheForMap(Map map) {
        // Polygons are currently computed on every request, so there is nothing to invalidate
    }

    /**
     * A null survey repository yields an empty stream instead of failing.
     */
    private Stream<RoutePoint> getPrimarySurveyRoutePoints() {
        return surveyRepository == null
                ? Stream.empty()
                : surveyRepository.getRoutePointsFromPrimarySurveys();
    }
    
    private Stream<AccessPoint> getSimulatedAccessPoints() {
        return accessPointRepository == null
                ? Stream.empty()
                : getSimulatedAccessPointsUnchecked();
    }

    /**
     * Only access points with simulated radios count as data positions.
     */
    private Stream<AccessPoint> getSimulatedAccessPointsUnchecked() {
        return accessPointRepository.accessPoints().filter( AccessPoint::hasSimulatedRadios );
    }
    
    /**
     * Simulated access-point positions come first, then primary-survey route points; each call
     * builds fresh streams from the repositories.
     */
    private Stream<Position> getDataPositions() {
        Stream<Position> aps = getSimulatedAccessPoints().map(AccessPoint::getPosition);
        Stream<Position> routePoints = getPrimarySurveyRoutePoints().map(Positional::getPosition);
        return Stream.concat(aps, routePoints);
    }
    
    /**
     * Each call rebuilds the result; it holds an entry for every user-defined area whose shape
     * reduces to a simple polygon, which can include the generated default area.
     */
    public HashMap<CapacityRelatedArea, UserDefinedAreaPolygons> getUserDefinedAreaPolygonsFor(Map map) {
        return createAreaPolygonsFor(map);
    }
    
    private HashMap<CapacityRelatedArea, UserDefinedAreaPolygons> createAreaPolygonsFor(Map map) {
        try {
            if ( logger.isTraceEnabled() )
                logger.trace("createAreaPolygonsFor mapId:"+map+" start");
        // Only completed areas on this map with a valid polygon take part; the default area, if
        // any, is appended to this list only after the coverage checks below have read it.
        List<UserDefinedArea> areasInMap = repository.allUserDefinedAreas()
            .filter( t -> t.getMap().equals(map) && t.isCompleted() && t.getArea().hasValidPolygon() )
            .collect( Collectors.toList() );
        
        List<ExclusionArea> exclusionAreasInMap = repository.allExclusionAreas()
                .filter( t -> t.getMap().equals(map) && t.isCompleted() && t.getArea().hasValidPolygon() )
                .collect( Collectors.toList() );
        
        List<HoleInFloor> holesInMap = holeInFloorRepository.listAll().stream()
                .filter(t -> t.getMap().equals(map) && t.isCompleted() && t.getArea().hasValidPolygon() )
                .collect(Collectors.toList());
        
        // A default area is added when the map has neither data nor user-defined areas, or when a
        // data position on the map lies outside the union of user-defined and exclusion areas.
        // Example: a single area covering the left half and an access point in the right half make
        // isAllDataInsideAreas false, so the default area is appended.
        if ((!hasData(map) && areasInMap.isEmpty()) || !isAllDataInsideAreas(map, areasInMap, exclusionAreasInMap)) {
            if ( allowAddingExtraTopology ) {
                logger.debug("Adding new default area with map dimensions");
                // The default area joins the existing ones, so existing areas nested in it are
                // later cut out of its polygon by the hierarchy step.
                var extraArea = createMapCoveringArea(map);
                areasInMap.add(extraArea);
            }
            else {
                logger.info("Configuration prevented adding extra topology");
            }            
        }

        // The static path does the geometry work; the area repository's geometry cache supplies
        // JTS geometry for the stored areas.
        return createAreaPolygonsForMap(areasInMap, exclusionAreasInMap, holesInMap, repository.getGeometryCache());
        } finally {
            if ( logger.isTraceEnabled() )
                logger.trace("createAreaPolygonsFor end");
        }
    }
    
    /**
     * Unlike createAreaPolygonsFor, no default area is added here and candidates are not filtered
     * by hasValidPolygon. Each requested area is placed at index 0 of its own list, because
     * createAreaPolygonsForOneArea takes the first element as its target.
     */
    public java.util.Map<CapacityRelatedArea, Area> getUserDefinedAreaPolygonsForAreas( List<UserDefinedArea> areas) {
        java.util.Map<CapacityRelatedArea, Area> retVal = new HashMap<>();
        for ( var area: areas ) {
            Map map = area.getMap();       
            List<UserDefinedArea> areasInMap = new ArrayList<>();
            areasInMap.add(area);
            areasInMap.addAll(repository.allUserDefinedAreas()
                                .filter( t -> t.getMap().equals(map) && t.isCompleted())
                                .filter( t -> !t.equals(area))
                                .collect( Collectors.toList() ));
            
            List<ExclusionArea> exclusionAreasInMap = repository.allExclusionAreas()
                    .filter( t -> t.getMap().equals(map) && t.isCompleted())
                    .collect( Collectors.toList() );
            
            List<HoleInFloor> holesInMap = holeInFloorRepository.listAll().stream()
                    .filter(t -> t.getMap().equals(map) && t.isCompleted() )
                    .collect(Collectors.toList());
            // Each result holds at most the requested area, so putAll adds one entry or none.
            retVal.putAll(createAreaPolygonsForOneArea(areasInMap, exclusionAreasInMap, holesInMap, repository.getGeometryCache()));
        }
        return retVal;
    }

    /**
     * True as soon as any data position lies on this map; anyMatch stops at the first match.
     */
    private boolean hasData(Map map) {
        return getDataPositions()
            .filter( map::includes )
            .anyMatch( x -> true );
    }
    
    /**
     * Exclusion areas count as covered, so a point inside one does not trigger a default area.
     * With no data on the map, allMatch over an empty stream returns true.
     */
    private boolean isAllDataInsideAreas(Map map, List<UserDefinedArea> areasInMap, List<ExclusionArea> exclusionAreasInMap) {
        Geometry area = getTotalArea(areasInMap, exclusionAreasInMap);
        
        return getDataPositions()
                .filter( map::includes )
                .map( Position::getPoint )
                .map( Geometries::getPoint )
                .allMatch(area::contains);
    }
    
    private Geometry getTotalArea(List<UserDefinedArea> areasInMap, List<ExclusionArea> exclusionAreasInMap) {
        Stream<CapacityRelatedArea> areas = Stream.concat(areasInMap.stream(), exclusionAreasInMap.stream());
        return getTotalArea(areas);
    }

    /**
     * Unites the cached outer geometry of every given area into a single JTS geometry used for
     * point containment.
     */
    private Geometry getTotalArea(Stream<CapacityRelatedArea> areas) {
        GeometryCache geometryCache = repository.getGeometryCache();

        Stream<Geometry> geometries = areas
                .map(geometryCache::get)
                .map(GeometryCache.Entry::getOuter);
        Geometry geometry = Geometries.union(geometries);
        return geometry;
    }

    /**
     * The name is the map name with a Default- prefix; the requirement is whatever the requirement
     * repository reports as selected at the moment of the call.
     */
    public UserDefinedArea createMapCoveringArea(Map map) {
        return new UserDefinedArea(
                new ID(NullUuid.getInstance()), 
                new ID(), 
                createMapCoveringAreaPolygon(map),
                "Default-"+map.getName(),
                Collections.emptyList(), 
                requirementRepository.getSelectedRequirement(), 
                true,
                false,
                null);
    }

    /**
     * Corners run top-left, top-right, bottom-right, bottom-left from the crop origin. Example:
     * crop origin (10, 20) with a 100 by 50 viewport gives (10,20), (110,20), (110,70), (10,70).
     */
    private com.sellenia.survey.model.map.Area createMapCoveringAreaPolygon(Map map) {
        List<Point<Double>> points = new ArrayList<>();
        
        Point2D topLeftPoint = new Point2D(map.getCropMinX(), map.getCropMinY());
        Point2D bottomRightPoint = new Point2D(map.getCropMinX() + map.getViewportWidth(), map.getCropMinY() + map.getViewportHeight());
        
        points.add(new Point(topLeftPoint.getX(), topLeftPoint.getY()));
        points.add(new Point(bottomRightPoint.getX(), topLeftPoint.getY()));
        points.add(new Point(bottomRightPoint.getX(), bottomRightPoint.getY()));
        points.add(new Point(topLeftPoint.getX(), bottomRightPoint.getY()));
        
        return map.createArea(new Polygon(points));
    }
    
    /**
     * Returns true when the exclusion polygon overlaps at least one given area polygon, and false
     * for an empty list. An optional workspace memoizes area polygons across calls: a miss builds
     * and stores the polygon, and with a null workspace each polygon is rebuilt.
     */
    public static boolean isExclusionAreaWithinAreas(
            List<UserDefinedArea> areas,
            ExclusionArea exclusionArea,
            AreaInclusionCheckWorkspace workspace) {

        HashMap<CapacityRelatedArea, Polygon2D> areaPolygons = new HashMap<>();
        areas.forEach(area -> {
            Polygon2D polygon = null;
            if ( workspace != null )
                polygon = workspace.getCachedPolygon(area);
            if ( polygon == null ) {
                polygon = buildAreaInputPolygon2D(area);
                if ( workspace != null )
                    workspace.addCachedPolygon(area, polygon);
            }
            areaPolygons.put(area, polygon);
        });
        Polygon2D exclusionPolygon = buildAreaInputPolygon2D(exclusionArea);
        for (Polygon2D areaPoly : areaPolygons.values()) {
            if (areaPoly.overlaps(exclusionPolygon))
                return true;
        }

        return false;
    }
    
    /**
     * Each area is computed independently against the full input lists, and every target rebuilds
     * all input polygons, so work grows with the square of the number of areas. Areas that yield
     * no input polygon get no entry.
     */
    public static HashMap<CapacityRelatedArea, UserDefinedAreaPolygons> createAreaPolygonsForMap(
            List<UserDefinedArea> areasInMap,
            List<ExclusionArea> exclusionAreasInMap,
            List<HoleInFloor> holesInMap,
            GeometryCache geometryCache) {
        try {
            
            if ( logger.isTraceEnabled() ) {
                logger.trace("createAreaPolygons start");
                logger.trace("areasInMap:" + Arrays.toString(areasInMap.toArray()) +
                             " exclusionAreasInMap:"+Arrays.toString(exclusionAreasInMap.toArray()));
            }
            
        HashMap<CapacityRelatedArea, UserDefinedAreaPolygons> result = new HashMap<>();
        
        for (UserDefinedArea targetArea : areasInMap) {
            createAreaPolygons(areasInMap, exclusionAreasInMap, holesInMap, geometryCache, targetArea, result);
        }    
        if ( logger.isTraceEnabled() ) {
            logger.trace("Result:");
            for ( var entry: result.entrySet() ) {
                logger.trace(entry.getKey() + " area:" + MultiPolygon2D.createFromAwtArea(entry.getValue().areaWithExclusions).toString());
            }
        }
        return result;
        
        } finally {
            
            if ( logger.isTraceEnabled() )
                logger.trace("createAreaPolygons end");
            
        }
    }

    /**
     * Only the first list element is a target, so an empty list throws from get(0). Only the shape
     * with exclusions is returned; the full shape is dropped.
     */
    public static java.util.Map<CapacityRelatedArea, Area> createAreaPolygonsForOneArea(
            List<UserDefinedArea> areasInMap,
            List<ExclusionArea> exclusionAreasInMap,
            List<HoleInFloor> holesInMap,
            GeometryCache geometryCache) {
        try {
            
            if ( logger.isTraceEnabled() ) {
                logger.trace("createAreaPolygons start");
                logger.trace("areasInMap:" + Arrays.toString(areasInMap.toArray()) +
                             " exclusionAreasInMap:"+Arrays.toString(exclusionAreasInMap.toArray()));
            }
            
        UserDefinedArea targetArea = areasInMap.get(0);
        
        HashMap<CapacityRelatedArea, UserDefinedAreaPolygons> result = new HashMap<>();
        createAreaPolygons(areasInMap, exclusionAreasInMap, holesInMap, geometryCache, targetArea, result);
        if ( logger.isTraceEnabled() ) {
            logger.trace("Result:");
            for ( var entry: result.entrySet() ) {
                logger.trace(entry.getKey() + " area:" + MultiPolygon2D.createFromAwtArea(entry.getValue().areaWithExclusions).toString());
            }
        }
        return result.entrySet().stream()
                .collect( Collectors.toMap( e -> e.getKey(),
                                 e -> e.getValue().areaWithExclusions ));

        } finally {
            
            if ( logger.isTraceEnabled() )
                logger.trace("createAreaPolygons end");
            
        }
    }
    /**
     * For one target: build Polygon2D inputs, find user-defined areas nested in the target, unite
     * exclusions, holes and nested areas, subtract that union from the target with JTS, then store
     * both the untouched and the reduced shape in result.
     */
    private static void createAreaPolygons(
            List<UserDefinedArea> areasInMap,
            List<ExclusionArea> exclusionAreasInMap,
            List<HoleInFloor> holesInMap,
            GeometryCache geometryCache,
            UserDefinedArea targetArea,
            HashMap<CapacityRelatedArea, UserDefinedAreaPolygons> result) {

        HashMap<CapacityRelatedArea, Polygon2D> areaInputPolygon2DMap = new HashMap<>();
        HashMap<HoleInFloor, Polygon2D> holeInFloorInputPolygon2DMap = buildHoleInFloorInputPolygon2DMap(holesInMap);
        
        buildAreaInputPolygon2DMap(areasInMap, areaInputPolygon2DMap);
        buildAreaInputPolygon2DMap(exclusionAreasInMap, areaInputPolygon2DMap);

        // The target is missing from the map when its shape did not reduce to a simple polygon;
        // nothing is stored for it then.
        Polygon2D areaInputPolygon2D = areaInputPolygon2DMap.get(targetArea);
        if (areaInputPolygon2D != null) {
            HashMap<UserDefinedArea, Set<UserDefinedArea>> areasInsideThisArea = solveAreaPolygonHierarchyForOneArea(
                    targetArea, areasInMap, areaInputPolygon2DMap);
            
            // This union does not depend on the target, yet it is rebuilt for every target passed
            // through here.
            Geometry fixedSubtractedGeometry = uniteExclusionAreasAndHoles(
                    exclusionAreasInMap,
                    holesInMap, 
                    holeInFloorInputPolygon2DMap,
                    geometryCache);
            Geometry subtractedGeometry = addInnerAreasToGeometry(areasInMap, targetArea, areasInsideThisArea,
                    fixedSubtractedGeometry, geometryCache);
            
            ShapeWriter shapeWriter = new ShapeWriter();
            Geometry areaGeometry = Geometries.getPolygon( areaInputPolygon2D );
            // Example: a 10 by 10 target holding a separate 2 by 2 exclusion and a separate 3 by 3
            // nested area leaves 100 − 4 − 9 = 87; where removed parts overlap, the union counts
            // the shared part once.
            var finalGeometry = areaGeometry.difference(subtractedGeometry);
            Shape shape = shapeWriter.toShape(finalGeometry);
            Area area = new Area(shape);
            
            // The full shape keeps the target's own outline with nothing removed and is stored as
            // totalArea.
            Shape fullShape = shapeWriter.toShape( areaGeometry );
            Area fullArea = new Area( fullShape );
            result.put(targetArea, new UserDefinedAreaPolygons(fullArea, area));
        }
    }

    /**
     * Exclusion areas use their cached outer geometry, while holes use the outer part of a
     * geometry built from their freshly made Polygon2D.
     */
    private static Geometry uniteExclusionAreasAndHoles(List<ExclusionArea> exclusionAreasInMap,
                                                        List<HoleInFloor> holesInMap,
                                                        HashMap<HoleInFloor, Polygon2D> holeInFloorInputPolygon2DMap,
                                                        GeometryCache geometryCache) {
        Stream<Geometry> exclusionAreas = exclusionAreasInMap.stream()
                .map(geometryCache::get)
                .map(GeometryCache.Entry::getOuter);
        
        Stream<Geometry> holes = holesInMap.stream()
                .map(holeInFloorInputPolygon2DMap::get)
                .map(Geometries::getGeometry)
                .map(ValidGeometry::getOuter);

        Stream<Geometry> fixedSubtractedGeometries = Stream.concat(exclusionAreas, holes);
        Geometry fixedSubtractedGeometry = Geometries.union(fixedSubtractedGeometries);
        return fixedSubtractedGeometry;
    }

    /**
     * insideAreas is the set solveHierarchy stored for this target. StreamUtils.prepend puts the
     * fixed geometry first, so the union has at least one operand even when no area is nested.
     */
    private static Geometry addInnerAreasToGeometry(
            List<UserDefinedArea> areasInMap, 
            UserDefinedArea targetArea, 
            HashMap<UserDefinedArea, Set<UserDefinedArea>> areasInsideThisArea,
            Geometry fixedSubtractedGeometry, 
            GeometryCache geometryCache) {

        Set<UserDefinedArea> insideAreas = areasInsideThisArea.get(targetArea);
        
        Stream<Geometry> subtractedGeometries = areasInMap.stream()
                .filter(otherArea -> !targetArea.equals(otherArea))
                .filter(insideAreas::contains)
                .map(geometryCache::get)
                .map(GeometryCache.Entry::getPolygon)
                .map(ValidGeometry::getOuter);
        
        Stream<Geometry> allSubtractedGeometries = StreamUtils.prepend(fixedSubtractedGeometry, subtractedGeometries);
        Geometry subtractedGeometry = Geometries.union(allSubtractedGeometries);
        return subtractedGeometry;
    }
    
    /**
     * Areas whose shape yields no simple polygon are left out, so later lookups return null for
     * them.
     */
    private static void buildAreaInputPolygon2DMap(
            List<? extends CapacityRelatedArea> areas,
            HashMap<CapacityRelatedArea, Polygon2D> areaInputPolygon2DMap) {
        areas.forEach( area -> {
            Polygon2D polygon = buildAreaInputPolygon2D(area);
            if ( polygon != null )
                areaInputPolygon2DMap.put(area, polygon);
        });
    }

    /**
     * Goes from the model shape to an awt Area, then to a MultiPolygon2D, and reduces that to one
     * simple polygon.
     */
    private static Polygon2D buildAreaInputPolygon2D(CapacityRelatedArea area) {
        var modelArea = area.getArea();
        Shape shape = modelArea.asAwtShape(null);
        Area inputPolygon2DArea = new Area(shape);
        
        MultiPolygon2D inputMultiPolygon2D = MultiPolygon2D.createFromAwtArea(inputPolygon2DArea);
        Polygon2D polygon = inputMultiPolygon2D.toSimplePolygon2D();
        return polygon;
    }

    /**
     * Unlike buildAreaInputPolygon2DMap, this stores the converted polygon for every hole without
     * a null check.
     */
    private static HashMap<HoleInFloor, Polygon2D> buildHoleInFloorInputPolygon2DMap(List<HoleInFloor> holeInFloorList) {
        HashMap<HoleInFloor, Polygon2D> holeInFloorInputPolygon2DMap = new HashMap<>();
        holeInFloorList.forEach(area -> {
            Area inputPolygon2DArea = new Area(area.getArea().asAwtShape(null));
            MultiPolygon2D inputMultiPolygon2D = MultiPolygon2D.createFromAwtArea(inputPolygon2DArea);
            Polygon2D inputPolygon2D = inputMultiPolygon2D.toSimplePolygon2D();
            holeInFloorInputPolygon2DMap.put(area, inputPolygon2D);
        });
        return holeInFloorInputPolygon2DMap;
    }

    /**
     * Only the target's entry is filled, holding the user-defined areas judged to lie inside it.
     */
    private static HashMap<UserDefinedArea, Set<UserDefinedArea>> solveAreaPolygonHierarchyForOneArea(
            UserDefinedArea targetArea,
            List<UserDefinedArea> areasInMap, 
            HashMap<CapacityRelatedArea, Polygon2D> areaInputPolygon2DMap) {
        
        HashMap<UserDefinedArea, Set<UserDefinedArea>> result = new HashMap<>();
        solveHierarchy(areasInMap, areaInputPolygon2DMap, result, targetArea);  
        return result;
    }

    private static void solveHierarchy(
            List<UserDefinedArea> areasInMap, 
            HashMap<CapacityRelatedArea, Polygon2D> areaInputPolygon2DMap, 
            HashMap<UserDefinedArea, Set<UserDefinedArea>> result, 
            UserDefinedArea targetArea) {
        
        // The target's polygon is non-null here because createAreaPolygons calls this only after
        // checking it.
        Polygon2D polygon = areaInputPolygon2DMap.get(targetArea);
        Set<UserDefinedArea> areasInsideThisAreaSet = new HashSet<>();
        try {
            if ( logger.isTraceEnabled() )
                logger.trace("solveAreaPolygonHierarchy start");

            // Another area counts as nested only when it has a polygon, overlaps the target, and
            // the target has more area outside it than it has outside the target. Example: a 10 by
            // 10 target around a 4 by 4 area gives 84 against 0, so the smaller one is nested.
            for (UserDefinedArea otherArea : areasInMap) {
                if (targetArea.equals(otherArea))
                    continue;

                Polygon2D otherPolygon = areaInputPolygon2DMap.get(otherArea);
                if (otherPolygon == null)
                    continue;
                
                if ( !polygon.overlaps(otherPolygon) )
                    continue;

                if ( !isParentArea(polygon, otherPolygon) ) 
                    continue;
                
                areasInsideThisAreaSet.add(otherArea);
            }
            result.put(targetArea, areasInsideThisAreaSet);

            if ( logger.isTraceEnabled() )
                logger.trace("Areas inside area1:" + targetArea + " are " + Arrays.toString(areasInsideThisAreaSet.toArray()));
        }
        finally {
            if ( logger.isTraceEnabled() )
                logger.trace("solveAreaPolygonHierarchy end");
        }
    }
    
    /**
     * Compares leftover areas instead of testing containment, and the comparison is strict, so
     * ties are false. Example: two 10 by 10 squares offset by 5 in x each leave 50, so neither
     * counts as the parent of the other.
     */
    private static boolean isParentArea(Polygon2D areaPolygonA, Polygon2D areaPolygonB) {
        MultiPolygon2D aMinusB = areaPolygonA.subtract(areaPolygonB);
        MultiPolygon2D bMinusA = areaPolygonB.subtract(areaPolygonA);
        
        // Check which has the larger area
        if (getAreaSafe(aMinusB) > getAreaSafe(bMinusA)) 
            return true;
        else 
            return false;
    }

    /**
     * Falls back to the bounding-box area when the computed area is NaN, infinite or negative; the
     * box can overstate the area of non-rectangular shapes.
     */
    private static double getAreaSafe(MultiPolygon2D p) {
        double area = p.getArea();
        if ( Double.isFinite(area) && area >= 0 )
            return area;

        area = p.getBounds2D().getArea();
        if ( Double.isFinite(area) && area >= 0 )
            return area;

        // Return 0 as a safe default
        return 0;
    }

    /**
     * The flag is read on every createAreaPolygonsFor call, so a change applies from the next
     * call.
     */
    public void setAllowAddingExtraTopology(boolean state) {
        allowAddingExtraTopology = state;
    }

    /**
     * Pairs the target's unmodified shape (totalArea) with the shape left after removing
     * exclusions, holes and nested areas (areaWithExclusions).
     */
    public static class UserDefinedAreaPolygons {
        public final Area totalArea;
        public final Area areaWithExclusions;

        private UserDefinedAreaPolygons(Area totalArea, Area areaWithExclusions) {
            this.totalArea = totalArea;
            this.areaWithExclusions = areaWithExclusions;
        }
        
        /**
         * Both fields share one Area instance, so the shape with exclusions equals the full shape.
         */
        public static UserDefinedAreaPolygons createForTest(Area awtArea) {
            return new UserDefinedAreaPolygons(awtArea, awtArea);
        }
    }
}
