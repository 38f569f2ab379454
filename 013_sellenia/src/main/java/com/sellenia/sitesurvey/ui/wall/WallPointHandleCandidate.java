/*
 * Represents a wall point as a candidate that the handle policy offers and filters. createHandle
 * turns it into a WallPointHandle for the same service and point. equals and hashCode add the
 * point to the inherited comparison, in the same way as WallPointHandle.
 */
package com.sellenia.sitesurvey.ui.wall;

import com.sellenia.accesspoint.WallService;
import com.sellenia.sitesurvey.model.segments.SegmentPoint;
import com.sellenia.sitesurvey.ui.handle.Handle;
import com.sellenia.sitesurvey.ui.segmenttool.SegmentPointHandleCandidate;

public class WallPointHandleCandidate extends SegmentPointHandleCandidate {

    private final WallService wallService;
    private final SegmentPoint wallPoint;

    public WallPointHandleCandidate(WallService wallService, SegmentPoint wallPoint) {
		super(wallPoint);
		this.wallService = wallService;
		this.wallPoint = wallPoint;
	}

	@Override
	public Handle createHandle() {
		return new WallPointHandle(wallService, wallPoint);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		// Same formula as the handle: 31 × inherited hash + point hash, with null counting as 0.
		result = prime * result + ((wallPoint == null) ? 0 : wallPoint.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		// Exact class check, so candidates of different subclasses never compare equal.
		if (getClass() != obj.getClass())
			return false;
		WallPointHandleCandidate other = (WallPointHandleCandidate) obj;
		if (wallPoint == null) {
            return other.wallPoint == null;
        } else return wallPoint.equals(other.wallPoint);
	}
}
