/*
 * Lists the cursor variants. Each one pairs a hotspot point with a tag that IconManager inserts
 * into the cursor image file names.
 */
package com.sellenia.sitesurvey.brand;

import java.awt.Point;

public enum CursorType {
	CROSSHAIR( new Point(8, 8), "crosshair"),
	HALF_CROSSHAIR( new Point(0, 0), "halfcross");

	private final Point hotSpot;
	private final String fileNameTag;

	private CursorType(Point hotSpot, String fileNameTag) {
		this.hotSpot = hotSpot;
		this.fileNameTag = fileNameTag;
	}

	public Point getHotSpot() {
		return this.hotSpot;
	}

	public String getFileNameTag() {
		return this.fileNameTag;
	}
}
