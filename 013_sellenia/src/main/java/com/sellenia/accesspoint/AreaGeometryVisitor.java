/*
 * Answers a yes/no geometry test against one cached area entry, and the entry's area type picks
 * the test. For an exclusion area, the candidate must be disjoint from the inner geometry. For a
 * user-defined area, it must pass the outer-boundary rule. The service creates one visitor per
 * check, and the tests themselves live in CapacityRelatedAreaService.
 */
package com.sellenia.accesspoint;

import com.sellenia.sitesurvey.model.capacityrelatedareas.CapacityRelatedArea;
import com.sellenia.sitesurvey.model.capacityrelatedareas.ExclusionArea;
import com.sellenia.sitesurvey.model.capacityrelatedareas.GeometryCache;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UserDefinedArea;

import org.locationtech.jts.geom.Geometry;

/**
 * Used to distinguish between user-defined areas and exclusion areas.
 */
class AreaGeometryVisitor implements CapacityRelatedArea.Visitor<Boolean> {

    final Geometry geometry;
    /**
     * Cached geometries of the area being visited; the accept methods read these rather than their
     * area argument.
     */
    final GeometryCache.Entry entry;
    final CapacityRelatedAreaService service;

    AreaGeometryVisitor(CapacityRelatedAreaService service, Geometry geometry, GeometryCache.Entry entry) {
        this.service = service;
        this.geometry = geometry;
        this.entry = entry;
    }

    @Override
    public Boolean accept(ExclusionArea area) {
        return service.isDisjointFromInner(geometry, entry);
    }

    @Override
    public Boolean accept(UserDefinedArea area) {
        return service.isWithinOuterBoundary(geometry, entry);
    }
}
