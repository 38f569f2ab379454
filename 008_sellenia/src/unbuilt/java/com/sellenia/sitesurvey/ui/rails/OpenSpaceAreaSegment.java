/*
 * Wraps an open-space segment as a generic area segment: distance and geometry go to the segment,
 * the first point is P1's area point, and the owner is the segment's open space.
 */
package com.sellenia.sitesurvey.ui.rails;

import com.sellenia.commons.geometry.LineSegment;
import com.sellenia.commons.geometry.Point;
import com.sellenia.sitesurvey.model.rails.openspace.OpenSpace;
import com.sellenia.sitesurvey.model.rails.openspace.OpenSpaceSegment;
import com.sellenia.sitesurvey.ui.area.Segment;
import com.sellenia.survey.model.map.AreaPoint;

public class OpenSpaceAreaSegment implements Segment<OpenSpace> {
	private final OpenSpaceSegment segment;

	public OpenSpaceAreaSegment(OpenSpaceSegment segment) {
		this.segment = segment;
	}

	public boolean isWithInDistance(Point<Double> point, double threshold) {
		return segment.isWithInDistance(point, threshold);
	}

	public LineSegment asLineSegment() {
		return segment.asLineSegment();
	}

	public AreaPoint getFirstPoint() {
		return segment.getP1().getAreaPoint();
	}

	public OpenSpace getIt() {
		return segment.getOpenSpace();
	}
}
