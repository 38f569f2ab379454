/*
 * Lets one open-space segment act as a line-segment handle candidate. Its geometry is the
 * segment's two endpoints mapped through the given transform, and its handles are one point handle
 * per endpoint. Its map tests go to the segment, and equality is based on that segment alone.
 */
package com.sellenia.sitesurvey.ui.rails;

import com.sellenia.commons.geometry.LineSegment;
import com.sellenia.commons.geometry.Point;
import com.sellenia.commons.geometry.transform.Transform;
import com.sellenia.sitesurvey.model.rails.RailModel;
import com.sellenia.sitesurvey.model.rails.openspace.OpenSpaceSegment;
import com.sellenia.sitesurvey.ui.handle.Handle;
import com.sellenia.sitesurvey.ui.handle.LineSegmentHandleCandidate;
import com.sellenia.survey.model.map.Map;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Handle candidate for OpenSpaceSegments.
 * <p>
 * The handle lists for both ends of line segment contain {@link OpenSpacePointHandle} elements.
 * 
 * @see OpenSpacePointHandle
 * @see RailPointHandleCandidate
 * @see RailSegmentHandleCandidate
 */
public class OpenSpaceSegmentHandleCandidate extends LineSegmentHandleCandidate {
	private final OpenSpaceSegment segment;
	/**
	 * Passed to each endpoint handle; both it and the segment are required non-null.
	 */
	private final RailModel railModel;

	public OpenSpaceSegmentHandleCandidate(OpenSpaceSegment segment, RailModel railModel) {
		if (segment == null)
			throw new IllegalArgumentException("segment: null");
		if (railModel == null)
			throw new IllegalArgumentException("railModel: null");
		this.segment = segment;
		this.railModel = railModel;
	}

	/**
	 * @see com.sellenia.sitesurvey.ui.handle.LineSegmentHandleCandidate#toLineSegment(com.sellenia.commons.geometry.transform.Transform)
	 */
	public LineSegment toLineSegment(Transform transform) {
       // Each endpoint goes through the transform, so the result is in whatever coordinate space
       // the transform maps to.
       Point<Double> p1 = transform.transform(this.segment.getP1().getPoint());
       Point<Double> p2 = transform.transform(this.segment.getP2().getPoint());
       return new LineSegment(p1, p2);
	}

	/**
	 * @see com.sellenia.sitesurvey.ui.handle.LineSegmentHandleCandidate#createHandles()
	 */
	public Iterator<Handle> createHandles() {
	     // Always two handles, P1 first and P2 second.
	     List<Handle> handles = new ArrayList<Handle>(2);
	     handles.add(new OpenSpacePointHandle(this.railModel,this.segment.getP1()));
	     handles.add(new OpenSpacePointHandle(this.railModel,this.segment.getP2()));
	     return handles.iterator();
	}

	/**
	 * @see com.sellenia.sitesurvey.ui.handle.LineSegmentHandleCandidate#hasBothEndsOnMap(com.sellenia.survey.model.map.Map)
	 */
	public boolean hasBothEndsOnMap(Map map) {
		return this.segment.hasMap(map);
	}

	/**
	 * @see com.sellenia.sitesurvey.ui.handle.LineSegmentHandleCandidate#hasOneEndOnMap(com.sellenia.survey.model.map.Map)
	 */
	public boolean hasOneEndOnMap(Map map) {
		// Answers with the same segment-level hasMap test as hasBothEndsOnMap.
		return this.segment.hasMap(map);
	}

	/**
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		// Every instance returns the same value, so equal candidates always share a hash code.
		return 0;
	}

	/**
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object obj) {
        if (obj == null) return false;
        // Classes must match exactly, so an instance of a subclass never equals this one.
        if (!obj.getClass().equals(this.getClass()))
            return false;
        OpenSpaceSegmentHandleCandidate that = (OpenSpaceSegmentHandleCandidate) obj;
        // Two candidates are equal when they wrap equal segments.
        return that.segment.equals(this.segment);
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return "OpenSpaceSegmentHandleCandidate<" + this.segment + ">";
	}
}
