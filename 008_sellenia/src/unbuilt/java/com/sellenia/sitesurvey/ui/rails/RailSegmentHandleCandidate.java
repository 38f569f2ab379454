/*
 * Exposes one rail segment as a selectable line whose selection yields draggable handles for its
 * two end points. The segment's end positions are projected through a transform to give the
 * on-screen line. Identity and hashing follow the wrapped segment alone, so two candidates built
 * for the same segment count as one. The map tests let callers tell whether the segment lies
 * wholly on, or only touches, a given map.
 */
package com.sellenia.sitesurvey.ui.rails;

import com.sellenia.commons.geometry.LineSegment;
import com.sellenia.commons.geometry.transform.Transform;
import com.sellenia.sitesurvey.model.rails.RailModel;
import com.sellenia.sitesurvey.model.rails.segment.RailSegment;
import com.sellenia.sitesurvey.ui.handle.Handle;
import com.sellenia.sitesurvey.ui.handle.LineSegmentHandleCandidate;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.Position;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RailSegmentHandleCandidate extends LineSegmentHandleCandidate {

	private final RailModel railModel;
	private final RailSegment segment;
	private final Transform transform;

	/**
	 * All three arguments are required; the stored transform is used only for the handles this
	 * candidate creates.
	 */
	public RailSegmentHandleCandidate(RailModel railModel, RailSegment segment, Transform transform) {
		if (railModel == null) {
			throw new IllegalArgumentException("railModel: null");
		}
		if (segment == null) {
			throw new IllegalArgumentException("segment: null");
		}
		if (transform == null) {
			throw new IllegalArgumentException("transform: null");
		}
		this.railModel = railModel;
		this.segment = segment;
		this.transform = transform;
	}

	@Override
	public LineSegment toLineSegment(Transform transform) {
		// This uses the transform passed in, not the stored field, so the same segment can be
		// projected for different views.
		return new LineSegment(transform.transform(segment.getP1().getPosition().getPoint()),
				transform.transform(segment.getP2().getPosition().getPoint()));
	}

	@Override
	public Iterator<Handle> createHandles() {
		// Exactly two handles, one per end point, each sharing the rail model and the stored
		// transform.
		List<Handle> handles = new ArrayList<>(2);
		handles.add(new RailPointHandle(railModel, segment.getP1(), transform));
		handles.add(new RailPointHandle(railModel, segment.getP2(), transform));
		return handles.iterator();
	}

	@Override
	public int hashCode() {
		// Hashing on the segment alone keeps it consistent with equals, which compares only the
		// segment.
		return segment.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		// An exact class match is required, so a subclass instance never equals a plain instance
		// even for the same segment.
		if (!obj.getClass().equals(this.getClass())) {
			return false;
		}
		RailSegmentHandleCandidate that = (RailSegmentHandleCandidate) obj;
		return that.segment.equals(this.segment);
	}

	@Override
	public boolean hasBothEndsOnMap(Map map) {
		// P2's map is never consulted here; the result depends on the segment not being between
		// maps and P1's map matching.
		return !segment.isBetweenMaps() && segment.getP1().getPosition().getMap().equals(map);
	}

	@Override
	public boolean hasOneEndOnMap(Map map) {
		Position p1 = segment.getP1().getPosition();
		Position p2 = segment.getP2().getPosition();
		// True if either end lies on the map, including when both do.
		return p1.getMap().equals(map) || p2.getMap().equals(map);
	}

}
