/*
 * Yields the floor maps for a floors loop of a report template. getIterator asks the DataContext
 * for the maps matching the tag segment's context, filtered by an include and an exclude
 * FloorFilter built from the template's filter. sort orders them by building, and updateContext
 * makes each one the current floor. FloorFilter reads both tagSeg and dataContext through its
 * reportLoop reference, so it can fill its access point and building lookups once per filter. The
 * per-map matches call then only does set lookups.
 */
package com.sellenia.sitesurvey.report.template.reporting;

import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.building.Building;
import com.sellenia.sitesurvey.report.template.DocxTagSegment;
import com.sellenia.sitesurvey.report.template.tags.DocxFilter;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.Position;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class FloorReportLoop extends ReportLoop<Map> {

    /**
     * Loop keyword for this loop; the FILTER_ keys below are read from the include and exclude
     * maps of the template filter.
     */
    public static final String TYPE = "floors";

    public static final String FILTER_ID = "id";
    public static final String FILTER_NAME = "name";
    public static final String FILTER_HAS_APS = "has-aps";
    public static final String FILTER_HAS_BUILDING = "has-building";

    private final DocxTagSegment tagSeg;
    final DataContext dataContext;
    private final DocxFilter filter;

    public FloorReportLoop(DocxTagSegment tagSeg, DataContext dataContext, DocxFilter filter) {
        this.tagSeg = tagSeg;
        this.dataContext = dataContext;
        this.filter = filter;
    }

    @Override
    protected Iterator<Map> getIterator() {
        // With no template filter, both FloorFilters get a null map and so carry no criterion. The
        // include one then matches every floor (default true) and the exclude one none (default
        // false), so all floors in the context pass.
        return dataContext.getFloorsMatchingContext(tagSeg,
                new InclusionExclusionFilterSpecification<>(
                        new FloorFilter(this, filter == null ? null : filter.getInclude(), true),
                        new FloorFilter(this, filter == null ? null : filter.getExclude(), false)));
    }

    @Override
    protected void sort(List<Map> list) {
        // Maps each map id to its building and its position in that building's getAllMaps list
        // before sorting, so the comparator needs only hash lookups. The index restarts at 0 for
        // each building, and if a map id appears under two buildings the later put replaces the
        // earlier.
        List<Building> buildings = dataContext.getDomain().getBuildingRepository().listAll();
        final java.util.Map<ID, BuildingFloor> buildingMap = new HashMap<>();
        for (Building building : buildings) {
            int i = 0;
            for (Map map : building.getAllMaps()) {
                buildingMap.put(map.getId(), new BuildingFloor(building, i++));
            }
        }
        // Floors without a building come first (by name), then by building name and floor order
        Collections.sort(list, new Comparator<Map>() {

            @Override
            public int compare(Map o1, Map o2) {
                // Example: floors Lobby (no building), B/ground (index 0), A/first (index 1) and
                // A/ground (index 0) sort as Lobby, A/ground, A/first, B/ground, because building
                // names decide before floor index.
                BuildingFloor b1 = buildingMap.get(o1.getId());
                BuildingFloor b2 = buildingMap.get(o2.getId());
                if (b1 == null) {
                    if (b2 == null) {
                        return o1.getName().compareTo(o2.getName());
                    }
                    return -1;
                } else if (b2 == null) {
                    return 1;
                } else {
                    int buildingResult = b1.building.getName().compareTo(b2.building.getName());
                    if (buildingResult == 0) {
                        // Both indexes are non-negative, so subtracting them cannot overflow.
                        return b1.floorIndex - b2.floorIndex;
                    }
                    return buildingResult;
                }
            }
        });
    }

    @Override
    protected void updateContext(Map value) {
        dataContext.setFloor(value);
    }

    /**
     * Pairs a building with a floor's position in that building's map list; equals and hashCode
     * compare both fields, treating a null building as equal only to another null.
     */
    static class BuildingFloor {
        final Building building;
        final int floorIndex;

        public BuildingFloor(Building building, int floorIndex) {
            this.building = building;
            this.floorIndex = floorIndex;
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + (building == null ? 0 : building.hashCode());
            result = prime * result + floorIndex;
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            BuildingFloor other = (BuildingFloor) obj;
            if (building == null) {
                if (other.building != null)
                    return false;
            } else if (!building.equals(other.building))
                return false;
            if (floorIndex != other.floorIndex)
                return false;
            return true;
        }
    }

    /**
     * Specification over floor maps built from one include or exclude map of the template filter,
     * with optional id, name, has-aps and has-building criteria. A floor must pass every criterion
     * that is present.
     */
    static class FloorFilter implements Specification<Map> {

        private final ID idFilter;
        private final StringFilter nameFilter;
        private final BooleanFilter hasApsFilter;
        private final BooleanFilter hasBuildingFilter;
        private final Set<ID> mapsContainingApsLookup = new HashSet<>();
        private final Set<ID> mapsAsignedToBuildingLookup = new HashSet<>();
        /**
         * Result of matches when the map set no criterion: true for the include filter, false for
         * the exclude filter.
         */
        private final boolean matchByDefault;

        public FloorFilter(FloorReportLoop reportLoop, java.util.Map<String, String> map, boolean matchByDefault) {
            this.matchByDefault = matchByDefault;

            String filter = map == null ? null : map.get(FloorReportLoop.FILTER_ID);
            if (filter != null) {
                idFilter = ID.parse(filter);
            } else {
                idFilter = null;
            }
            filter = map == null ? null : map.get(FloorReportLoop.FILTER_NAME);
            if (filter != null) {
                nameFilter = new StringFilter(filter);
            } else {
                nameFilter = null;
            }
            filter = map == null ? null : map.get(FloorReportLoop.FILTER_HAS_APS);
            if (filter != null) {
                hasApsFilter = new BooleanFilter(filter);
                // The lookup is filled only when hasApsFilter.matchesAny() is false; otherwise the
                // set stays empty and every floor is tested as having no access points.
                if (!hasApsFilter.matchesAny()) {
                    // The access points of the report context count, and only if they are placed on
                    // a map. Unplaced access points add nothing.
                    Iterator<AccessPoint> accessPoints = reportLoop.dataContext.getAccessPointsMatchingContext(reportLoop.tagSeg, null);
                    while (accessPoints.hasNext()) {
                        AccessPoint accessPoint = accessPoints.next();
                        Position position = accessPoint.getPosition();
                        if (position != null && position.getMap() != null) {
                            mapsContainingApsLookup.add(position.getMap().getId());
                        }
                    }
                }
            } else {
                hasApsFilter = null;
            }
            filter = map == null ? null : map.get(FloorReportLoop.FILTER_HAS_BUILDING);
            if (filter != null) {
                hasBuildingFilter = new BooleanFilter(filter);
                if (!hasBuildingFilter.matchesAny()) {
                    // Every map of every building in the repository counts, not only floors in the
                    // report context.
                    Iterator<Building> buildings = reportLoop.dataContext.getDomain().getBuildingRepository().findAll();
                    while (buildings.hasNext()) {
                        Building building = buildings.next();
                        for (com.sellenia.survey.model.map.Map floorMap : building.getAllMaps()) {
                            mapsAsignedToBuildingLookup.add(floorMap.getId());
                        }
                    }
                }
            } else {
                hasBuildingFilter = null;
            }
        }

        @Override
        public boolean matches(Map map) {

            // Tracks whether any criterion was present. Criteria are ANDed, so a floor rejected by
            // any one returns false at once, and one that passes all present criteria returns true
            // whatever matchByDefault is.
            boolean hasMatchingFilter = false;
            if (idFilter != null) {
                hasMatchingFilter = true;
                if (!map.getId().equals(idFilter)) {
                    return false;
                }
            }
            if (nameFilter != null) {
                hasMatchingFilter = true;
                if (!nameFilter.matches(map.getName())) {
                    return false;
                }
            }
            if (hasApsFilter != null) {
                hasMatchingFilter = true;
                if (!hasApsFilter.matches(mapsContainingApsLookup.contains(map.getId()))) {
                    return false;
                }
            }
            if (hasBuildingFilter != null) {
                hasMatchingFilter = true;
                if (!hasBuildingFilter.matches(mapsAsignedToBuildingLookup.contains(map.getId()))) {
                    return false;
                }
            }

            if (hasMatchingFilter) {
                return true;
            }

            return matchByDefault;
        }

    }
}
