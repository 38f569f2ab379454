/*
 * Turns a map point into a zone connection by finding a transmitter whose polygon contains it.
 * setMapData groups transmitters by their centre's map id. locate first searches the transmitters
 * yielded by the caller's RecentHistory, then the group for the point's map, and records the hit
 * or miss in that history.
 */
package com.sellenia.tracking;

import com.sellenia.geometry.Polygon;
import com.sellenia.modelservice.MapPoint;
import com.sellenia.modelservice.Point;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import org.apache.log4j.Logger;

public class TopologySolver implements PointEstimateProvider {
	
	public HashMap pointsByMap = new HashMap();
	public HashMap mapScales = new HashMap();
	
	private static final Logger LOG = Logger.getLogger("com.sellenia.topology.solver");
	
	public void setMapData(HashMap mapScales,HashMap transmitters){
		this.mapScales = mapScales;
		Iterator it = transmitters.entrySet().iterator();
		while(it.hasNext()){
			Map.Entry ent = (Map.Entry) it.next();
			Transmitter trans = (Transmitter)ent.getValue();
			// Appends to any existing list, so calling setMapData twice lists each transmitter
			// twice.
			LinkedList list = (LinkedList) pointsByMap.get(trans.getCenter().getMapId());
			if(list == null){
				list = new LinkedList();
				pointsByMap.put(trans.getCenter().getMapId(), list);
			}
			list.addLast(trans);
		}
	}
	
	@Override
	public ZoneConnection locate(MapPoint pt,
								 LocationContext state) 
	{
		// The cast happens before the null check, so state must be a RecentHistory, as returned by
		// createEstimate, even when pt is null.
		RecentHistory history = (RecentHistory) state;
		if(pt == null)
			return null;
		Iterator it = history.iterator();
		ZoneConnection result = findInList(pt, it);
		if(result==null){
			LinkedList list = (LinkedList) pointsByMap.get(pt.getMapId());
			if(list == null){
				// Returns without updating the history when no transmitter is grouped under this
				// map.
				return null;
			}
			it = list.iterator(); 
			result = findInList(pt,it);
		}
		
		if(result != null)
		{
			// A hit stores 0 with the flag set; a miss below stores NaN with the flag cleared.
			history.setValue(0);
			history.setFlag(true);
			return result;
		}

		history.setValue(Double.NaN);
		history.setFlag(false);
		return null;
		
	}

	public ZoneConnection findInList(MapPoint pt, Iterator it) {
		// first transmitter on the same map whose outline contains the point
		while(it.hasNext()){
			Transmitter s = (Transmitter)it.next();
			if(pt.getMapId() == s.getCenter().getMapId() && containsPoint(s.getPolygon(),pt)){
				short id = s.getIndex();
				MapPoint l = s.getCenter();
				AccessPointEntry mapData = (AccessPointEntry) mapScales.get(l.getMapId());
				// A map id missing from mapScales throws NullPointerException here.
				double scale = mapData.getScale();
				// The offset from the centre is multiplied by 100, divided by the map scale and
				// truncated toward zero: dx 2.5 with scale 0.5 gives 500.
				int x = (int)(100.0*(pt.getX()-l.getX())/scale);
				int y = (int)(100.0*(pt.getY()-l.getY())/scale);
				return new ZoneConnection(id,x,y);
			}
		}
		return null;
	}
	
	public boolean containsPoint(Point[] outline, MapPoint pt) {
		com.sellenia.geometry.Point[] points = new com.sellenia.geometry.Point[outline.length];
		for(int i=0;i<outline.length;i++){
			points[i] = new com.sellenia.geometry.Point(outline[i].getX(),outline[i].getY());
		}
		
		Polygon polygon = new Polygon(points);
		if(polygon.includes(new com.sellenia.geometry.Point(pt.getX(),pt.getY()))){
			return true;
		}
		return false;
	}

	@Override
	public LocationContext createEstimate() {
		RecentHistory state = new RecentHistory(5);
		return state;
	}

}
