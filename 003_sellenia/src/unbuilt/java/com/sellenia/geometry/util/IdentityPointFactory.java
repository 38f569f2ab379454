/*
 * Numbers ColoredPoints from a running counter. Each point created gets the current idCount, which
 * then rises by one. reset restarts the counter at zero and counts how many restarts there have
 * been.
 */
package com.sellenia.geometry.util;

import com.sellenia.geometry.ColoredPoint;
import com.sellenia.geometry.Point;

public class IdentityPointFactory {

	public static IdentityPointFactory DEFAULT_IDENTITY_POINT_FACTORY = new IdentityPointFactory();
	public static int instanceCount;
	public int myInstanceID = 0;
	
	private int idCount = 0;
	private int resetCount = 0;

	private Point workspacePoint = new Point(0,0);
	public IdentityPointFactory() {
		this.myInstanceID=instanceCount++;
	}

	public void reset() {
		idCount = 0;
		resetCount++;
	}

	public ColoredPoint createColoredPoint(double x, double y) {
		// Reuses one workspace Point for every call rather than allocating a new one each time.
		workspacePoint.set(x,y);
		return createColoredPoint(workspacePoint);
	}

	public ColoredPoint createColoredPoint(Point p) {
		return new ColoredPoint(p, idCount++);
	}

	public int getIDCount() {
		return idCount;
	}

	public int getResetCount() {
		return resetCount;
	}
}
