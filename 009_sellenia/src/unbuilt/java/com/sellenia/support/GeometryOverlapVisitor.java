/*
 * Chooses the geometric test for one cached area entry by the area's type. For an exclusion area
 * it checks that the tested geometry is disjoint from the entry's inner geometry; for a
 * user-defined area it applies CapacityRelatedAreaService.isWithinBounds.
 */
package com.sellenia.support;

import com.sellenia.sitesurvey.model.capacityrelatedareas.CapacityRelatedArea;
import com.sellenia.sitesurvey.model.capacityrelatedareas.ExclusionArea;
import com.sellenia.sitesurvey.model.capacityrelatedareas.GeometryCache;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UserDefinedArea;

import org.locationtech.jts.geom.Geometry;

class GeometryOverlapVisitor implements CapacityRelatedArea.Visitor<Boolean> {
    final Geometry geometry;
    final GeometryCache.Entry entry;
    final CapacityRelatedAreaService service;

    GeometryOverlapVisitor(CapacityRelatedAreaService service, Geometry testedGeometry, GeometryCache.Entry entry) {
        this.service = service;
        this.geometry = testedGeometry;
        this.entry = entry;
    }

    /**
     * The area argument is unused; the result depends only on the stored geometry and entry.
     */
    @Override
    public Boolean accept(ExclusionArea area) {
        return service.isDisjointFromInner(geometry, entry);
    }

    @Override
    public Boolean accept(UserDefinedArea area) {
        return service.isWithinBounds(geometry, entry);
    }
}
