package com.sellenia.engine.sdk;

import java.awt.geom.Point2D;

/**
 * A zone of a map: an id, a name and its polygon in map coordinates.
 */
public class ModelZone {
	private final Integer mId;
	private final String mName;
	private final Point2D.Double[] mPolygon;

	ModelZone(Integer pId, String pName, Point2D.Double[] pPolygon) {
		mId = pId;
		mName = pName;
		mPolygon = pPolygon;
	}

	public int getId() {
		return mId.intValue();
	}

	public String getName() {
		return mName;
	}

	public String toString() {
		return "[ZONE id=" + mId + " name=" + mName + " points=" + mPolygon.length + "]";
	}
}
