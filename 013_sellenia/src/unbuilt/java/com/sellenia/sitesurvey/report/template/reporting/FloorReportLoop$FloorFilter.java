/*
 * Tests maps against report filter settings: an exact ID, a name pattern, whether any access point
 * sits on the map, and whether a building contains it. The constructor builds the has-aps and
 * has-building lookups once by scanning the access point and building repositories, so matches
 * does not see later repository changes. A map passing every set criterion matches; with none set
 * the result is matchByDefault.
 */
package com.sellenia.sitesurvey.report.template.reporting;

import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.building.Building;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.Position;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

class FloorReportLoop$FloorFilter
implements Specification<Map> {
    private final ID idFilter;
    private final StringFilter nameFilter;
    private final BooleanFilter hasApsFilter;
    private final BooleanFilter hasBuildingFilter;
    private final Set<ID> mapsContainingApsLookup;
    private final Set<ID> mapsAsignedToBuildingLookup;
    private final boolean matchByDefault;
    final FloorReportLoop reportLoop;

    public FloorReportLoop$FloorFilter(FloorReportLoop floorReportLoop, java.util.Map<String, String> filterMap, boolean matchByDefault) {
        this.reportLoop = floorReportLoop;
        this.mapsContainingApsLookup = new HashSet();
        this.mapsAsignedToBuildingLookup = new HashSet();
        this.matchByDefault = matchByDefault;
        String id = filterMap == null ? null : filterMap.get("id");
        // Parsed once here; matches compares map IDs with equals.
        this.idFilter = id != null ? ID.parse((String)id) : null;
        String name = filterMap == null ? null : filterMap.get("name");
        this.nameFilter = name != null ? new StringFilter(name) : null;
        String hasAps = filterMap == null ? null : filterMap.get("has-aps");
        if (hasAps != null) {
            this.hasApsFilter = new BooleanFilter(hasAps);
            // The repository scan runs only when the setting restricts something; otherwise the
            // lookup stays empty.
            if (!this.hasApsFilter.matchesAny()) {
                Iterator accessPoints = floorReportLoop.dataContext.getDomain().getAccessPointRepository().findAll();
                while (accessPoints.hasNext()) {
                    AccessPoint ap = (AccessPoint)accessPoints.next();
                    Position position = ap.getPosition();
                    // Access points without a position or a map are ignored, and only the map ID
                    // is kept.
                    if (position == null || position.getMap() == null) continue;
                    this.mapsContainingApsLookup.add(position.getMap().getId());
                }
            }
        } else {
            this.hasApsFilter = null;
        }
        String hasBuilding = filterMap == null ? null : filterMap.get("has-building");
        if (hasBuilding != null) {
            this.hasBuildingFilter = new BooleanFilter(hasBuilding);
            if (!this.hasBuildingFilter.matchesAny()) {
                Iterator buildings = floorReportLoop.dataContext.getDomain().getBuildingRepository().findAll();
                while (buildings.hasNext()) {
                    Building building = (Building)buildings.next();
                    // Every map of every building is recorded, so a map listed under any building
                    // counts as assigned.
                    for (Map map : (List<Map>)(List)building.getAllMaps()) {
                        this.mapsAsignedToBuildingLookup.add(map.getId());
                    }
                }
            }
        } else {
            this.hasBuildingFilter = null;
        }
    }

    @Override
    public boolean matches(Map map) {
        boolean foundFilter = false;
        if (this.idFilter != null) {
            foundFilter = true;
            if (!map.getId().equals(this.idFilter)) {
                return false;
            }
        }
        if (this.nameFilter != null) {
            foundFilter = true;
            if (!this.nameFilter.matches(map.getName())) {
                return false;
            }
        }
        // Unlike the radio and picture note filters, a has-aps or has-building setting counts as
        // set even when it accepts any value. In that case the default is not used.
        if (this.hasApsFilter != null) {
            foundFilter = true;
            if (!this.hasApsFilter.matches(this.mapsContainingApsLookup.contains(map.getId()))) {
                return false;
            }
        }
        if (this.hasBuildingFilter != null) {
            foundFilter = true;
            if (!this.hasBuildingFilter.matches(this.mapsAsignedToBuildingLookup.contains(map.getId()))) {
                return false;
            }
        }
        return foundFilter ? true : this.matchByDefault;
    }
}
