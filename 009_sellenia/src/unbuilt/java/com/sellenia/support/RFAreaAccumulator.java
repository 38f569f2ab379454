/*
 * Merges coverage areas from several radios into one, keeping per angle the larger distance and
 * the larger line-of-sight distance. The first non-null area is copied; each later one is merged
 * entry by entry with the stored area, and hasArea tells whether anything was merged yet.
 */
package com.sellenia.support;

import com.sellenia.visualization.rf.LocationRFArea;
import com.sellenia.visualization.rf.LocationRFAreaImpl;
import com.sellenia.visualization.rf.RFAngleData;

import java.util.List;

class RFAreaAccumulator {
	private LocationRFArea<Integer> area = null;

	public RFAreaAccumulator() {
	}

	public RFAreaAccumulator mergeArea(LocationRFArea<Integer> newArea) {
		// Null areas are ignored, so a radio without an estimate leaves the result unchanged.
		if (newArea == null) {
			return this;
		}
		if (area == null) {
			area = new LocationRFAreaImpl<Integer>(newArea);
			return this;
		} else {
			LocationRFArea<Integer> rfArea = this.area;
			List<RFAngleData> otherData = newArea.getAngleData();
			List<RFAngleData> existingData = rfArea.getAngleData();
			// Location id and planning-area distance come from the newest area, as do angle, max
			// space distance and weight below.
			LocationRFAreaImpl<Integer> mergeArea = new LocationRFAreaImpl<Integer>(newArea.getLocationId(),
					newArea.getDistanceToPlanningAreaEnclosingPolygonM());

			// keep the larger distances per angle
			for(int i = 0; i < otherData.size(); ++i) {
				RFAngleData otherRFAngleData = otherData.get(i);
				RFAngleData existingRFAngleData = existingData.get(i);
				// E.g. 12.0 and 15.5 at one index give 15.5. Entries are paired by index over the
				// new list's length, so the stored list needs at least that many entries in the
				// same angle order.
				double maxDistanceM = Math.max(otherRFAngleData.getDistanceM(), existingRFAngleData.getDistanceM());
				double maxLOSDistanceM =
						Math.max(otherRFAngleData.getLOSDistanceM(), existingRFAngleData.getLOSDistanceM());
				RFAngleData combinedRFAngleData = new RFAngleData(otherRFAngleData.getAngleDegrees(), maxDistanceM,
						otherRFAngleData.getMaxSpaceDistanceForAngleM(), maxLOSDistanceM,
						otherRFAngleData.getWeight());
				mergeArea.addAngleData(combinedRFAngleData.getAngleDegrees(), combinedRFAngleData.getDistanceM(),
						combinedRFAngleData.getMaxSpaceDistanceForAngleM(), combinedRFAngleData.getLOSDistanceM(),
						combinedRFAngleData.getWeight());
			}

			// The stored area is replaced by a new object rather than changed in place.
			this.area = mergeArea;
			return this;
		}
	}

	public LocationRFArea<Integer> getArea() {
		return area;
	}

	public boolean hasArea() {
		return this.area != null;
	}
}
