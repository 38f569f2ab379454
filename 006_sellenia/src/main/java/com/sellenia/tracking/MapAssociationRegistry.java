/*
 * Groups model-service maps under shared new ids and keeps, for each new id, the floor-coordinate
 * bounding box of all its maps. addMap records the id links in both directions, stores the map by
 * its original id and widens the bounds through addBounds. addBounds projects the map's four
 * corners through the floor model given to setFloorModel, so that setter must run before the first
 * addMap. Lookups of unknown ids return NaN, -1 or an empty list rather than null.
 */
package com.sellenia.tracking;

import com.sellenia.modelservice.Map;
import com.sellenia.positioning.model.location.FloorPoint;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;

public class MapAssociationRegistry {
	
	/**
	 * Keyed by original map id as a Long; getMapIds exposes these keys.
	 */
	HashMap mapsById = new HashMap();

	/**
	 * Each original id points to one new id, and adding the same original id again replaces that
	 * entry. newToOriginalIds keeps a list per new id that can hold several originals, and a
	 * repeated original appears in it twice.
	 */
	HashMap originalToNewId = new HashMap();
	HashMap newToOriginalIds = new HashMap();

	MapGeometry floorModel;
	public void setFloorModel(MapGeometry floorModel) {
		this.floorModel = floorModel;
	}
	
	/**
	 * Bounds per new id; each map gets a value from the first corner seen for that id.
	 */
	HashMap minX = new HashMap();
	HashMap minY = new HashMap();
	HashMap maxX = new HashMap();
	HashMap maxY = new HashMap();

	/**
	 * Returns NaN for an id whose bounds were never added.
	 */
	public double getMinX(long mapId) {
		Double t  = (Double) minX.get(mapId);
		if (t != null) return t.doubleValue();
		return Double.NaN;
	}
	
	public double getMinY(long mapId) {
		Double t  = (Double) minY.get(mapId);
		if (t != null) return t.doubleValue();
		return Double.NaN;
	}
	
	public void addBounds(long newId, Map map) {
		// All four corners are projected, so the box covers the map however the floor model places
		// it, and maps sharing a new id merge into one box: corner x values 5, 15, 15, 5 give
		// 5..15, and a second map spanning 10..30 widens it to 5..30.
		FloorPoint p1 = floorModel.getFloorPoint(map.getId(), 0, 0, 0);
		FloorPoint p2 = floorModel.getFloorPoint(map.getId(), map.getWidth(), 0, 0);
		FloorPoint p3 = floorModel.getFloorPoint(map.getId(), map.getWidth(), map.getHeight(), 0);
		FloorPoint p4 = floorModel.getFloorPoint(map.getId(), 0, map.getHeight(), 0);
		
		updateMin(minX, p1.getX(), newId);
		updateMin(minX, p2.getX(), newId);
		updateMin(minX, p3.getX(), newId);
		updateMin(minX, p4.getX(), newId);
		updateMax(maxX, p1.getX(), newId);
		updateMax(maxX, p2.getX(), newId);
		updateMax(maxX, p3.getX(), newId);
		updateMax(maxX, p4.getX(), newId);

		updateMin(minY, p1.getY(), newId);
		updateMin(minY, p2.getY(), newId);
		updateMin(minY, p3.getY(), newId);
		updateMin(minY, p4.getY(), newId);
		updateMax(maxY, p1.getY(), newId);
		updateMax(maxY, p2.getY(), newId);
		updateMax(maxY, p3.getY(), newId);
		updateMax(maxY, p4.getY(), newId);
		
	}
	/**
	 * Stores the first value seen for the id and afterwards replaces it only with a strictly
	 * smaller one; updateMax does the same for larger ones.
	 */
	private void updateMin(HashMap coords, double value, long newId) {
		Double oldValue  = (Double)coords.get(newId);
		if (oldValue != null) {
			if (oldValue.doubleValue() > value) {
				coords.put(newId, value);				
			}
		} else {
			coords.put(newId, value);
		}
	}
	private void updateMax(HashMap coords, double value, long newId) {
		Double oldValue  = (Double)coords.get(newId);
		if (oldValue != null) {
			if (oldValue.doubleValue() < value) {
				coords.put(newId, value);				
			}
		} else {
			coords.put(newId, value);
		}
	}
	
	public void addMap(long newId, Map map) {
		addBounds(newId, map);
		long originalId = map.getId();
		originalToNewId.put(originalId, newId);
		LinkedList t = (LinkedList) newToOriginalIds.get(newId);
		if (t == null) {
			t = new LinkedList();
			newToOriginalIds.put(newId, t);	
		}
		t.add(originalId);
		mapsById.put(new Long(map.getId()), map);
	}

	public Set getMapIds() {
		return mapsById.keySet();
	}
	
	public Map getMap(long mapId) {
		return (Map)mapsById.get(mapId);
	}

	private static final LinkedList EMPTY_LIST = new LinkedList();
	
	/**
	 * The returned list is either the registry's own list or a shared static empty list, so
	 * callers must not modify it.
	 */
	public LinkedList getOriginalIds(long newId) {
		LinkedList result = (LinkedList) newToOriginalIds.get(newId);
		if (result == null) {
			return EMPTY_LIST;
		}
		return result;
	}
	
	/**
	 * Returns -1 when the original id was never added.
	 */
	public long getNewId(long originalId) {
		Long result = (Long) originalToNewId.get(originalId);
		if (result == null) {
			return -1;
		}
		return result.longValue();
	}
	
	/**
	 * Lists the original-to-new links first, then each new id with its originals, each original
	 * followed by " , ".
	 */
	public String toString() {
		StringBuffer b = new StringBuffer();
		for (Iterator j = originalToNewId.entrySet().iterator(); j.hasNext(); ) {
			java.util.Map.Entry entry = (java.util.Map.Entry) j.next();
			long originalId = ((Long) entry.getKey()).longValue();
			long newId = ((Long) entry.getValue()).longValue();
			b.append("Original model service map id "+ originalId + " is mapped to a new id "+
				newId + " (derived from floor id)"+ "\n");
		}
		for (Iterator j = newToOriginalIds.entrySet().iterator(); j.hasNext(); ) {
			java.util.Map.Entry entry = (java.util.Map.Entry) j.next();
			long newId = ((Long) entry.getKey()).longValue();
			b.append("New map id "+newId + " has a following map associations from the original model service: ");
			for (Iterator i = ((LinkedList) entry.getValue()).iterator(); i.hasNext(); ) {
				long originalId = ((Long) i.next()).longValue();
				b.append(originalId + " , ");
			}
			b.append("\n");
		}
		return b.toString();
	}
}
