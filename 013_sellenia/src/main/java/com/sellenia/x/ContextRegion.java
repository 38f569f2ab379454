package com.sellenia.x;

import com.sellenia.geometry2d.MultiPolygon2D;
import com.sellenia.positioning.analysis.DefaultModelServiceInfo;

/**
 * The area of a context on one map (DefaultModelServiceInfo.findContext).
 */
public class ContextRegion {

	public final long contextId;
	public final MultiPolygon2D polygon;

	public ContextRegion(DefaultModelServiceInfo modelServiceInfo, long contextId, MultiPolygon2D polygon) {
		this.contextId = contextId;
		this.polygon = polygon;
	}
}
