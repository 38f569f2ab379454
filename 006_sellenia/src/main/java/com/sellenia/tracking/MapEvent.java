/*
 * Records one map event: its type code, time, map id, map point and quality, all fixed at
 * construction, while only an x/y position can be set afterwards. toString labels type 1 as enter
 * and type 2 as exit and reports any other code as unknown.
 */
package com.sellenia.tracking;

import com.sellenia.modelservice.MapPoint;

/**
 * Internal data class describing entering (type 1) or exiting (type 2) a map area.
 *
 */
public class MapEvent {

	private final int type;

	private final long time;

	private final long mapId;

	private final MapPoint point;

	private final double quality;

	private double x;

	private double y;


	public MapEvent(int type, long time, double quality, long mapId, MapPoint point) {
		this.type = type;
		this.time = time;
		this.mapId = mapId;
		this.point = point;
		this.quality = quality;
	}

	@Override
	public String toString() {

		if (type == 1)
			return ("[Map ENTER, time:" + time + ", mapId:" + mapId +",q:"+quality
					+ "]");
		else if (type == 2)
			return ("[Map EXIT, time:" + time + ", mapId:" + mapId+",q:"+quality
					+ "]");
		else
			return ("Unknown event type:" + type);
	}

	public long getTime() {
		return time;
	}

	public void setPosition(double x, double y) {
		this.x=x;
		this.y=y;
	}

}
