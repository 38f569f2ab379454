/*
 * Adapts the site-survey domain repositories to EnvironmentStructureService by turning walls, wall
 * link points, attenuation areas, holes in floors and materials into their model-service types.
 * Every domain UUID passes through domainToModelIdMapper.getOrCreateModelId. The geometry
 * iterators keep only elements whose map satisfies the Specification<Map> given at construction.
 * Materials come from two sources: wall types, keyed by their own id, and attenuation area types,
 * keyed by an ID held in attenuationAreaTypeIdMap. Attenuation areas use that same map for their
 * material reference. The map is filled in the constructor and gains entries, under
 * synchronization, when a type not yet seen is first looked up.
 */
package com.sellenia.sitesurvey.project.modelservice;

import com.sellenia.commons.functors.Transformer;
import com.sellenia.commons.iterator.TransformingIterator;
import com.sellenia.commons.specification.Specification;
import com.sellenia.modelservice.AttenuationArea;
import com.sellenia.modelservice.DomainToModelIdMapper;
import com.sellenia.modelservice.EnvironmentStructureService;
import com.sellenia.modelservice.HoleInFloor;
import com.sellenia.modelservice.LinkPoint;
import com.sellenia.modelservice.MapPolygon;
import com.sellenia.modelservice.Material;
import com.sellenia.modelservice.Point;
import com.sellenia.modelservice.Wall;
import com.sellenia.sitesurvey.model.attenuationareas.AttenuationAreaRepository;
import com.sellenia.sitesurvey.model.attenuationareas.AttenuationAreaType;
import com.sellenia.sitesurvey.model.attenuationareas.AttenuationAreaTypeRepository;
import com.sellenia.sitesurvey.model.holeinfloor.HoleInFloorRepository;
import com.sellenia.sitesurvey.model.segments.SegmentPoint;
import com.sellenia.sitesurvey.model.walls.WallPointRepository;
import com.sellenia.sitesurvey.model.walls.WallSegment;
import com.sellenia.sitesurvey.model.walls.WallSegmentRepository;
import com.sellenia.sitesurvey.model.walls.WallType;
import com.sellenia.sitesurvey.model.walls.WallTypeRepository;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.map.AreaPoint;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.Position;
import com.sellenia.wifi.normalization.RssiConversionFunctionSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Apart from attenuationAreaTypeIdMap, nothing changes after construction, so every call on one
 * instance applies the same map filter and the same repositories.
 */
public class SiteSurveyEnvironmentStructureService implements EnvironmentStructureService {

    private final WallPointRepository wallPointRepository;
    private final WallSegmentRepository wallSegmentRepository;
    private final WallTypeRepository wallTypeRepository;
    /**
     * Map filter used by every geometry iterator: link points, walls, attenuation areas and holes.
     * allMaterials does not apply it.
     */
    private final Specification<Map> mapSpecification;
    private final AttenuationAreaRepository attenuationAreaRepository;
    private final AttenuationAreaTypeRepository attenuationAreaTypeRepository;
    /**
     * Attenuation area types have no ID of their own here, so each type gets one when this service
     * is built. Types created later get an entry when first looked up, and lookups depend on
     * AttenuationAreaType equality.
     */
    private final java.util.Map<AttenuationAreaType, ID> attenuationAreaTypeIdMap;
    private final HoleInFloorRepository holeInFloorRepository;
    /**
     * Turns each domain UUID into a model-side id, for entities, maps, wall endpoints and types
     * alike.
     */
    private final DomainToModelIdMapper domainToModelIdMapper;

    public SiteSurveyEnvironmentStructureService(WallPointRepository wallPointRepository,
                                                 WallSegmentRepository wallSegmentRepository,
                                                 WallTypeRepository wallTypeRepository,
                                                 AttenuationAreaRepository attenuationAreaRepository,
                                                 AttenuationAreaTypeRepository attenuationAreaTypeRepository,
                                                 HoleInFloorRepository holeInFloorRepository,
                                                 Specification<Map> mapSpecification,
                                                 DomainToModelIdMapper domainToModelIdMapper) {
        this.wallPointRepository = wallPointRepository;
        this.wallSegmentRepository = wallSegmentRepository;
        this.wallTypeRepository = wallTypeRepository;
        this.attenuationAreaRepository = attenuationAreaRepository;
        this.attenuationAreaTypeRepository = attenuationAreaTypeRepository;
        this.holeInFloorRepository = holeInFloorRepository;
        this.mapSpecification = mapSpecification;
        this.domainToModelIdMapper = domainToModelIdMapper;
        // Filled before any lookup, so the attenuation area types listed at construction already
        // have IDs when allMaterials or allAttenuationAreas first run.
        attenuationAreaTypeIdMap = selectMaterialIds(wallTypeRepository, attenuationAreaTypeRepository);
    }

    /**
     * Gives each attenuation area type listed now a new ID. Wall types are not put in this map
     * because materialFrom(WallType) uses their own id. Types that are equal share one key, and
     * put keeps the later ID.
     */
    private static java.util.Map<AttenuationAreaType, ID> selectMaterialIds(WallTypeRepository wallTypeRepository, AttenuationAreaTypeRepository attenuationAreaTypeRepository) {
        java.util.Map<AttenuationAreaType, ID> attenuationAreaTypeIdMap = new HashMap<>();
        List<AttenuationAreaType> typeList = attenuationAreaTypeRepository.listAll();
        for (AttenuationAreaType type : typeList)
            attenuationAreaTypeIdMap.put(type, new ID());
        return attenuationAreaTypeIdMap;
    }
    /**
     * Synchronized because computeIfAbsent on the HashMap may add an entry. A type equal to one
     * already stored gets the stored ID back, so a type's Material and the areas that use it
     * resolve to the same ID.
     */
    private synchronized ID attenuationAreaTypeId(AttenuationAreaType type) {
        return attenuationAreaTypeIdMap.computeIfAbsent(type, t -> new ID());
    }
    /**
     * Attenuation area types carry no id of their own here, so the caller passes the ID from
     * attenuationAreaTypeId. The attenuation factor is given in dB per metre.
     */
    private Material materialFrom(AttenuationAreaType source, ID id) {
        return new Material(domainToModelIdMapper.getOrCreateModelId(id.toUuid()), source.getDisplayName(), source.getAttenuationFactor().todBPerMeter());
    }
    @Override
    public Iterator<Material> allMaterials() {
        // Both type lists are read and converted in full before the iterator is returned, with
        // wall types first and attenuation area types after them.
        List<Material> materialList = new ArrayList<>();
        List<WallType> wallTypeList = this.wallTypeRepository.listAll();
        for (WallType type : wallTypeList) {
            materialList.add(materialFrom(type));
        }
        List<AttenuationAreaType> attenuationAreaTypeList = this.attenuationAreaTypeRepository.listAll();
        for (AttenuationAreaType type : attenuationAreaTypeList) {
            // Looking the type up here adds an entry for a type created after construction, so
            // attenuationAreaFrom later finds the same ID.
            ID id = attenuationAreaTypeId(type);
            materialList.add(materialFrom(type, id));
        }
        return materialList.iterator();
    }

    @Override
    public Iterator<LinkPoint> allWallLinkPoints() {
        // Only segment points whose position lies on a map accepted by mapSpecification are kept,
        // and each kept point is converted by linkPointFrom.
        return new TransformingIterator<>(wallPointRepository.findAll(wallPointOnMatchingMapSpec(this.mapSpecification)),
                new Transformer<SegmentPoint, LinkPoint>() {
                    public LinkPoint transform(SegmentPoint source) {
                        return linkPointFrom(source);
                    }
                });
    }

    @Override
    public Iterator<Wall> allWalls() {
        // A wall is kept only when both of its endpoints pass the map filter (see
        // wallOnMatchingMapSpec).
        return new TransformingIterator<>(wallSegmentRepository.findAll(wallOnMatchingMapSpec(this.mapSpecification)),
                new Transformer<WallSegment, Wall>() {
                    public Wall transform(WallSegment source) {
                        return wallFrom(source);
                    }
                });
    }

    @Override
    public Iterator<AttenuationArea> allAttenuationAreas() {
        // Areas are tested by the area's own map and then converted by attenuationAreaFrom.
        return new TransformingIterator<>(attenuationAreaRepository.findAll(onMatchingMapSpec(mapSpecification)),
                new Transformer<com.sellenia.sitesurvey.model.attenuationareas.AttenuationArea, AttenuationArea>() {
                    @Override
                    public AttenuationArea transform(com.sellenia.sitesurvey.model.attenuationareas.AttenuationArea source) {
                        return attenuationAreaFrom(source);
                    }
                });
    }
    private Specification<com.sellenia.sitesurvey.model.attenuationareas.AttenuationArea> onMatchingMapSpec(final Specification<Map> mapSpec) {
        return new Specification<com.sellenia.sitesurvey.model.attenuationareas.AttenuationArea>() {
            public boolean matches(com.sellenia.sitesurvey.model.attenuationareas.AttenuationArea wp) {
                return mapSpec.matches(wp.getMap());
            }
        };
    }
    private AttenuationArea attenuationAreaFrom(com.sellenia.sitesurvey.model.attenuationareas.AttenuationArea source) {
        // Copies each area corner's x and y in iterator order. An area with no points gives an
        // empty polygon array.
        Iterator<AreaPoint> pointIter = source.getArea().areaPointIterator();
        List<Point> pointList = new ArrayList<>();
        while (pointIter.hasNext()) {
        AreaPoint point = pointIter.next();
        pointList.add(new Point(point.getPoint().getX(), point.getPoint().getY()));
        }
        // The polygon carries the model id of the area's map, not of the area itself.
        MapPolygon mapPolygon = new MapPolygon(domainToModelIdMapper.getOrCreateModelId(source.getArea().getMap().getId().toUuid()), pointList.toArray(new Point[0]));
        // Same lookup as in allMaterials, so the area's material reference is derived from the
        // same ID as the Material built from its type.
        ID typeID = attenuationAreaTypeId(source.getType());
        // The edge heights come from the area's type, not from the area, so all areas of one type
        // share them.
        return AttenuationArea.create(domainToModelIdMapper.getOrCreateModelId(source.getId().toUuid()),
                mapPolygon,
                domainToModelIdMapper.getOrCreateModelId(typeID.toUuid()),
                source.getType().getLowerEdgeHeightFromFloor().toMetres(),
                source.getType().getUpperEdgeHeightFromFloor().toMetres());
    }

    private Specification<SegmentPoint> wallPointOnMatchingMapSpec(final Specification<Map> mapSpec) {
        return new Specification<SegmentPoint>() {
            @Override
            public boolean matches(SegmentPoint wp) {
                return mapSpec.matches(wp.getPosition().getMap());
            }
        };
    }

    /**
     * Both endpoint maps must pass. For example, a wall running from a point on an accepted map to
     * a point on a rejected map is left out, so each kept wall's two endpoints also pass the
     * link-point filter.
     */
    private Specification<WallSegment> wallOnMatchingMapSpec(final Specification<Map> mapSpec) {
        return new Specification<WallSegment>() {
            @Override
            public boolean matches(WallSegment ws) {
                final Map firstPointMap = ws.getP1().getPosition().getMap();
                final Map secondPointMap = ws.getP2().getPosition().getMap();
                return (mapSpec.matches(firstPointMap) && mapSpec.matches(secondPointMap));
            }
        };
    }

    private LinkPoint linkPointFrom(SegmentPoint source) {
        final Position position = source.getPosition();
        final com.sellenia.commons.geometry.Point<Double> point = position.getPoint();
        // The link point's id is derived from the segment point's UUID. wallFrom passes the
        // endpoints' UUIDs in the same way, which ties walls to their link points.
        return new LinkPoint(domainToModelIdMapper.getOrCreateModelId(source.getId().toUuid()),
                domainToModelIdMapper.getOrCreateModelId(position.getMap().getId().toUuid()),
                point.getX(),
                point.getY());
    }

    private Wall wallFrom(WallSegment source) {
        // Width and edge heights come from the wall type in metres. The material id is derived
        // from the wall type's UUID, the same UUID that materialFrom(WallType) passes to the
        // mapper.
        return Wall.create(domainToModelIdMapper.getOrCreateModelId(source.getId().toUuid()),
                           domainToModelIdMapper.getOrCreateModelId(source.getP1().getId().toUuid()),
                           domainToModelIdMapper.getOrCreateModelId(source.getP2().getId().toUuid()),
                           source.getWallType().getWidth().toMetres(),
                           domainToModelIdMapper.getOrCreateModelId(source.getWallType().getId().toUuid()),
                           source.getWallType().getLowerEdgeHeightFromFloor().toMetres(),
                           source.getWallType().getUpperEdgeHeightFromFloor().toMetres());
    }

    /**
     * Wall types use their own id, so unlike attenuation area types they need no entry in the ID
     * map.
     */
    protected Material materialFrom(WallType source) {
        return new Material(domainToModelIdMapper.getOrCreateModelId(source.getId().toUuid()), source.getDisplayName(), source.getAttenuationFactor().todBPerMeter());
    }

    @Override
    public RssiConversionFunctionSet getPredictionNormalization() {
        throw new UnsupportedOperationException();
    }

    @Override
    public Iterator<HoleInFloor> allHoleInFloors() {
        return new TransformingIterator<>(holeInFloorRepository.findAll(holeOnMatchingMapSpec(this.mapSpecification)),
                new Transformer<com.sellenia.sitesurvey.model.holeinfloor.HoleInFloor, HoleInFloor>() {
                    public HoleInFloor transform(com.sellenia.sitesurvey.model.holeinfloor.HoleInFloor source) {
                        return holeFrom(source);
                    }
                });
    }

    /**
     * Builds the polygon the same way attenuationAreaFrom does, then hands its map id and points
     * to HoleInFloor separately.
     */
    private HoleInFloor holeFrom(com.sellenia.sitesurvey.model.holeinfloor.HoleInFloor source) {
        Iterator<AreaPoint> pointIter = source.getArea().areaPointIterator();
        List<Point> pointList = new ArrayList<>();
        while (pointIter.hasNext()) {
            AreaPoint point = pointIter.next();
            pointList.add(new Point(point.getPoint().getX(), point.getPoint().getY()));
        }
        MapPolygon mapPolygon = new MapPolygon(domainToModelIdMapper.getOrCreateModelId(source.getArea().getMap().getId().toUuid()), pointList.toArray(new Point[0]));
        return new HoleInFloor(domainToModelIdMapper.getOrCreateModelId(source.getId().toUuid()),
                mapPolygon.getMapId(),
                mapPolygon.getPolygon());
    }
    /**
     * Holes are tested by the hole's own map, in the same way as attenuation areas.
     */
    private Specification<com.sellenia.sitesurvey.model.holeinfloor.HoleInFloor> holeOnMatchingMapSpec(final Specification<Map> mapSpec) {
        return new Specification<com.sellenia.sitesurvey.model.holeinfloor.HoleInFloor>() {
            @Override
            public boolean matches(com.sellenia.sitesurvey.model.holeinfloor.HoleInFloor wp) {
                return mapSpec.matches(wp.getMap());
            }
        };
    }
}
