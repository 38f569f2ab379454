/*
 * Abstract store of segments, each added between two SegmentPoints; subclasses provide the
 * storage, removal and lookups by one point or by several. The concrete createMapSpecification
 * builds a filter that accepts points lying inside a given map.
 */
package com.sellenia.support;

import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.segments.AbstractSegment;
import com.sellenia.sitesurvey.model.segments.SegmentPoint;
import com.sellenia.survey.model.map.Map;

import java.util.Collection;

public abstract class SegmentStore {

	public Specification<SegmentPoint> createMapSpecification(Map map) {
		return new MapPointSpecification(this, map);
	}

	public abstract Collection<AbstractSegment> getSegmentsAt(SegmentPoint segment);

	public abstract void addSegment(SegmentPoint firstPoint, SegmentPoint second);

	public abstract void removeSegment(AbstractSegment segment);
	
	public abstract Collection<AbstractSegment> getSegmentsAtPoints(Collection<SegmentPoint> firstPoint);
}
