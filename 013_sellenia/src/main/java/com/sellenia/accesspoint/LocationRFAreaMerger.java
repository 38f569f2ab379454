/*
 * Merges a series of RF areas into one running area. The first non-null area is copied. Each later
 * area supplies the location id, the enclosing-polygon distance, and the angle, max-space distance
 * and weight for each angle. The distance for each angle becomes the larger of the old and new
 * values. A null area is ignored, and mergeArea returns this, so calls can be chained.
 */
package com.sellenia.accesspoint;

import com.sellenia.visualization.rf.LocationRFArea;
import com.sellenia.visualization.rf.LocationRFAreaImpl;
import com.sellenia.visualization.rf.RFAngleData;

import java.util.List;

class LocationRFAreaMerger {
	private LocationRFArea area = null;
	
	public LocationRFAreaMerger mergeArea(LocationRFArea newArea) {
		if (newArea == null) return this;
		
		if (area == null) {
			area = new LocationRFAreaImpl(newArea);
		} else {
			LocationRFArea oldArea = area;
			
			List<RFAngleData> angleData = newArea.getAngleData();
			List<RFAngleData> oldAngleData = oldArea.getAngleData();
			
			area = new LocationRFAreaImpl(newArea.getLocationId(), newArea.getDistanceToPlanningAreaEnclosingPolygonM());
			
			// Angles are paired by list position, not by angle value. The new area must therefore
			// have no more entries than the old one, or oldAngleData.get fails. Old entries beyond
			// the new list's size are dropped. Example: old distance 4.0 and new 3.5 at the same
			// index give 4.0.
			for (int index = 0; index < angleData.size(); index++) {
				RFAngleData angleData0 = angleData.get(index);
				RFAngleData oldAngleData0 = oldAngleData.get(index);
				
				// Keep the larger distance for each angle; the other values come from the new area.
				double combinedDistanceM = Math.max(angleData0.getDistanceM(), oldAngleData0.getDistanceM());
				
				RFAngleData combinedAngleData = new RFAngleData(angleData0.getAngleDegrees(), combinedDistanceM,
																angleData0.getMaxSpaceDistanceForAngleM(),
																angleData0.getWeight());
				
				((LocationRFAreaImpl) area).addAngleData(combinedAngleData.getAngleDegrees(),
														 combinedAngleData.getDistanceM(),
														 combinedAngleData.getMaxSpaceDistanceForAngleM(),
														 combinedAngleData.getWeight());
			}
		}
		
		return this;
	}

	public LocationRFArea getArea() {
		return area;
	}
	
	public boolean hasArea() {
		return area != null;
	}
}
