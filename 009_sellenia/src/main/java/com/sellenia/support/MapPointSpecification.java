/*
 * Specification that matches a SegmentPoint when the given map includes the point's position;
 * matches delegates to includesPoint, which asks Map.includes. SegmentStore.createMapSpecification
 * builds it.
 */
package com.sellenia.support;

import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.segments.SegmentPoint;
import com.sellenia.survey.model.map.Map;

class MapPointSpecification implements Specification<SegmentPoint> {
    
    final Map map;

	MapPointSpecification(SegmentStore owner, Map map) {
	    this.map = map;
	}

            @Override
            public boolean matches(SegmentPoint o) {
                return includesPoint(o);
            }

	    public boolean includesPoint(SegmentPoint point) {
		return map.includes(point.getPosition());
	    }
	    
        }
