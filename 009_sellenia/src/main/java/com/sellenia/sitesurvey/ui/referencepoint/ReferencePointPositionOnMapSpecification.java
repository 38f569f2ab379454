/*
 * Accepts an alignment axis only when it has a known position on the map given at construction.
 * The specification is bound to that one map, so each map needs its own instance.
 */
package com.sellenia.sitesurvey.ui.referencepoint;

import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.map.projection.AlignmentAxis;
import com.sellenia.survey.model.map.Map;

public class ReferencePointPositionOnMapSpecification implements Specification<AlignmentAxis> {

    private final Map map;

    public ReferencePointPositionOnMapSpecification(Map map) {
        this.map = map;
    }

    @Override
    public boolean matches(AlignmentAxis reference) {
        // The axis is asked for its position on this map, and the result is tested with
        // isUnknown().
        return !reference.getPositionForMap(this.map).isUnknown();
    }
}
