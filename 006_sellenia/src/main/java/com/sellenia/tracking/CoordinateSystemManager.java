/*
 * Converts points between per-map coordinates and per-floor coordinates through coordinate
 * systems, and builds a 3D model of floors for distances and floor-by-floor paths. initialize must
 * run first: it records which system each floor belongs to, computes each floor's geometry from
 * its maps' corners, sorts all floors and links each one to its sorted neighbours in the same
 * building. Point conversions look up the floor's system id and hand the work to that
 * CoordinateSystem, returning null when disabled or when a floor or system is unknown. getDistance
 * and pathBetween read the same tables and add each floor's altitude to point heights; pathBetween
 * walks the sorted floors between two points and intersects the segment with each floor's
 * geometry.
 */
package com.sellenia.tracking;

import com.sellenia.geometry2d.LinearRing2D;
import com.sellenia.geometry2d.Point2D;
import com.sellenia.geometry2d.Polygon2D;
import com.sellenia.modelservice.Floor;
import com.sellenia.modelservice.Map;
import com.sellenia.modelservice.MapPoint;
import com.sellenia.positioning.model.location.FloorPoint;
import com.sellenia.util.collections.UniqueObjectLookupTable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.apache.log4j.Logger;

public class CoordinateSystemManager implements MapGeometry {
	

	
	/**
	 * Floor id to the id of the coordinate system that owns it; when several systems list a floor,
	 * the first one to list it keeps it.
	 */
	HashMap floorSystemIds = new HashMap();
	HashMap mapsById = new HashMap();
	/**
	 * System id to CoordinateSystem, filled by initialize and read by the conversion methods and
	 * toString.
	 */
	HashMap coordinateSystems = new HashMap();
	/**
	 * Keyed by map id, giving the Floor the map lies on; getFloorPoint, computeFloorGeometry and
	 * getFloorId all look it up by map id.
	 */
	private UniqueObjectLookupTable floors;
	private boolean disabled = false;

	
	/**
	 * Shared empty list whose iterator pathBetween returns whenever no path can be built.
	 */
	private static final LinkedList emptyEdges = new LinkedList();
	/**
	 * Floor id to its FloorGeometry; when several maps lie on one floor, their geometries are
	 * merged into this one entry.
	 */
	private UniqueObjectLookupTable floorGeometries = new UniqueObjectLookupTable();
	/**
	 * All floors from floorTable in Arrays.sort order; positions in this array are the indices
	 * used by floorIndicesByBuilding, floorIdsByIndex and pathBetween.
	 */
	Floor[] sorted;
	/**
	 * Building id to a map from floor id to that floor's position in sorted.
	 */
	HashMap floorIndicesByBuilding = new HashMap();
	HashMap pendingFloors = new HashMap();
	protected static Logger log = Logger.getLogger("com.sellenia.possys");
	/**
	 * Floor id to the id of the previous floor in sorted, set only when both lie in the same
	 * building; upperFloorIds holds the next floor under the same rule.
	 */
	HashMap lowerFloorIds = new HashMap();
	HashMap upperFloorIds = new HashMap();
	/**
	 * Floor id to building id, used to link neighbours and to reject paths that cross buildings.
	 */
	HashMap buildingIds = new HashMap();
	/**
	 * Position in sorted to floor id.
	 */
	HashMap floorIdsByIndex = new HashMap();
	TreeSet buildingIdSet = new TreeSet();
	/**
	 * Keyed by floor id, unlike floors, which is keyed by map id.
	 */
	private UniqueObjectLookupTable floorTable;
	/**
	 * Working list of sorted positions that every pathBetween call reuses; it is cleared at the
	 * start of each walk.
	 */
	LinkedList tempFloors = new LinkedList();
	private UniqueObjectLookupTable maps;
	/**
	 * Looked up by floor id, giving a list of map ids for that floor; the first entry is the
	 * default map for getMapPoint and getFirstMapId.
	 */
	private HashMap floorIdsBySystem;
	
	
	/**
	 * Initialize routine is responsible of computing floor system ids
	 * *
	 */
	public void initialize(LinkedList floorSystems, UniqueObjectLookupTable floors, UniqueObjectLookupTable maps, UniqueObjectLookupTable floorTable,  HashMap floorIdsBySystem)  {

		
		/**
		 * Three phases are needed. 
		 * <p><ul>
		 * <li> Systems are added to local table. The table contains floors that belong to the system. 
		 * <li> Floors are scanned and to compute the floor geometry. 
		 * <li> Floors are added to allow transitions between floors
		 * </p></ul>
		 */
		floorGeometries.reset();
		// Only these tables are cleared here; entries in coordinateSystems and buildingIds from
		// an earlier call remain.
		floorIndicesByBuilding.clear();
		floorIdsByIndex.clear();
		floorSystemIds.clear();
		lowerFloorIds.clear();
		upperFloorIds.clear();
		this.floors = floors;
		this.maps = maps;
		this.floorIdsBySystem = floorIdsBySystem;
		
		// first scan systems
		for (Iterator it = floorSystems.iterator(); it.hasNext();) {
			CoordinateSystem s = (CoordinateSystem) it.next();
			coordinateSystems.put(s.getSystemId(), s);

			// Rebuild surfaces
			s.rebuildSurfaces();
			Iterator it2 = s.getFloorIds().iterator();

			while (it2.hasNext()) {
				Long floorId = (Long) it2.next();

				// check that no two systems map to the same floor
				if (floorSystemIds.get(floorId) == null) {
					floorSystemIds.put(floorId, s.getSystemId());
				} else if (log.isDebugEnabled()) {
					log.warn("Internal error @ DefaultCoordinateSystemManager.initialize : Floor " + floorId
							+ " is associated to more than one coordinate system");

				}
			}
		}


		this.floorTable = floorTable;
			// We first scan through the geometry information
		for (Iterator i = maps.getKeys().iterator(); i.hasNext();)
		{
			Long floorId = (Long) i.next();
			Floor floor = (Floor) floors.getObject(floorId);
			FloorGeometry g = computeFloorGeometry((Map) maps.getObject(floorId));
			
			// Check duplicates
			FloorGeometry g2 = (FloorGeometry) floorGeometries.getObject(floor.getFloorId());
			
			if (g2 == null)
				floorGeometries.add(floor.getFloorId(),g);
			else {
				g2.merge(g);
			}
		}
				
		
		// Sort floors
		// Add to a temporary list
		ArrayList temp = new ArrayList();
		// temp gathers every floor in floorTable, while buildingIds and buildingIdSet record each
		// floor's building.
		for (Iterator i = floorTable.getKeys().iterator(); i.hasNext();) {
			Floor f = (Floor) floorTable.getObject((Long) i.next());
			temp.add(temp.size(), f);
			buildingIds.put(new Long(f.getFloorId()), new Long(f.getBuildingId()));
			buildingIdSet.add(new Long(f.getBuildingId()));
		}

		sorted = new Floor[temp.size()];
		temp.toArray(sorted);
		// The order comes from Floor's own ordering, and the neighbour links below use only
		// adjacent positions, so a floor gets neighbours only where floors of its building sit
		// next to it in sorted.
		Arrays.sort(sorted);
		long refBuilding = -1;
		
		

		// Each position q is recorded under its building and in floorIdsByIndex; the stored index
		// is the global position in sorted, not a position within the building.
		for (int q = 0; q < sorted.length; q++) {
			// update map
			if (refBuilding<0 || refBuilding != sorted[q].getBuildingId())
				refBuilding = sorted[q].getBuildingId();

			
			temp.add(sorted[q]);
			HashMap s = (HashMap) floorIndicesByBuilding.get(new Long(refBuilding));
			if (s == null) {
				s = new HashMap();
				floorIndicesByBuilding.put(new Long(refBuilding), s);
			}
			s.put(sorted[q].getFloorId(), new Integer(q));
			this.floorIdsByIndex.put(Integer.valueOf(q), sorted[q].getFloorId());
		}

		// Finally link each floor to its neighbours in the same building
		for (int q = 0; q < sorted.length; q++) {
			// Example: sorted = [A1, A2, B1], with A1 and A2 in building A and B1 in building B,
			// gives A1 an upper link to A2 and A2 a lower link to A1. B1 gets no link because its
			// only neighbour is in another building. With a single floor neither branch runs and
			// no links are made.
			long ff = (Long) floorIdsByIndex.get(Integer.valueOf(q));
			long building1 = (Long) buildingIds.get(new Long(ff));

			// inner floors first, then the first and last ones
			if (0 < q && q < sorted.length - 1) {
				long ff1 = (Long) floorIdsByIndex.get(Integer.valueOf(q - 1));
				long ff2 = (Long) floorIdsByIndex.get(Integer.valueOf(q + 1));
				long building2 = (Long) buildingIds.get(new Long(ff1));
				long building3 = (Long) buildingIds.get(new Long(ff2));
				
				if (building2 == building1) {
	
					lowerFloorIds.put(new Long(ff), new Long(ff1));
				}
				if (building3 == building1) {
	
					upperFloorIds.put(new Long(ff), new Long(ff2));
				}
			} else if (sorted.length > 1) {
				if (q == 0) {
					// lower floor not possible.
					long ff2 = (Long) floorIdsByIndex.get(Integer.valueOf(q + 1));
					long building3 = (Long) buildingIds.get(new Long(ff2));
	
					if (building3 == building1) {
			
						upperFloorIds.put(new Long(ff), new Long(ff2));
					}
				} else if (q == sorted.length - 1) {
					long ff1 = (Long) floorIdsByIndex.get(Integer.valueOf(q - 1));
					long building2 = (Long) buildingIds.get(new Long(ff1));
					if (building2 == building1) {
		
						lowerFloorIds.put(new Long(ff), new Long(ff1));
					}

				}
			}
		}	
		

	}

	/**
	 * Returns the linked upper floor id, or -1 when the floor has none in its building or is
	 * unknown.
	 */
	@Override
	public long floorAbove(long floorId) {
		Long l = (Long) upperFloorIds.get(floorId);
		if (l != null)
			return l.longValue();
		else
			return -1;
	}

	/**
	 * Returns the linked lower floor id, or -1 when the floor has none in its building or is
	 * unknown.
	 */
	@Override
	public long floorBelow(long floorId) {
		Long l = (Long) lowerFloorIds.get(floorId);
		if (l != null)
			return l.longValue();
		else
			return -1;
	}

	/**
	 * Converts the map's four corners to floor coordinates and takes their minimum and maximum x
	 * and y, so b1 is the axis-aligned box around the map even when the map is rotated. Example:
	 * corners landing at (2,1), (12,6), (2,6) and (12,1) give x from 2 to 12 and y from 1 to 6.
	 */
	private FloorGeometry computeFloorGeometry(Map map) {
		long mapId = map.getId();
	
		// getFloorPoint returns null when disabled or when the floor is unknown, so this needs the
		// manager enabled and the floor registered.
		FloorPoint a1 = getFloorPoint(new MapPoint(mapId, 0,0), 0.0);
		FloorPoint a2 = getFloorPoint(new MapPoint(mapId, map.getWidth(), map.getHeight()), 0.0);
		FloorPoint a3 = getFloorPoint(new MapPoint(mapId, 0, map.getHeight()), 0.0);
		FloorPoint a4 = getFloorPoint(new MapPoint(mapId, map.getWidth(), 0), 0.0);
				
		
		double av1 = Math.min(a1.getX(), a2.getX());
		double av2 = Math.min(a3.getX(), a4.getX());
		double x_west = Math.min(av1,av2);
		double av3 = Math.min(a1.getY(), a2.getY());
		double av4 = Math.min(a3.getY(), a4.getY());
		double y_north = Math.min(av3,av4);
		double av5 = Math.max(a1.getX(), a2.getX());
		double av6 = Math.max(a3.getX(), a4.getX());
		double x_east= Math.max(av5,av6);
		double av7 = Math.max(a1.getY(), a2.getY());
		double av8 = Math.max(a3.getY(), a4.getY());
		double y_south = Math.max(av7,av8);
		Box b1 = new Box(x_west, x_east, y_north, y_south, true);

		// floors is keyed by map id, so this finds the floor the map lies on; a NaN floor height
		// falls back to the default floor height in metres.
		Floor f = (Floor) floors.getObject(new Long(map.getId()));
		double h = f.getFloorHeight();
		if (Double.isNaN(h))
			h = com.sellenia.sitesurvey.model.building.Floor.DEFAULT_HEIGHT.toMetres();

		// b2 keeps b1's extent and spans, vertically, from the floor's altitude to altitude plus
		// height; for example, altitude 6 and height 3 give 6 to 9.
		Box b2 = new Box(b1.getExtentStart(), b1.getExtentEnd(), f.getAltitude(), f.getAltitude() + h, false);

		return new FloorGeometry(b1, b2);

		
	}
	
	/**
	 * While disabled, getFloorPoint and createMapPoint return null and getDistance returns NaN.
	 */
	public void setDisabled(boolean b)
	{
		disabled=b;
	}

	

	/**
	 * Gets floor point
	 * *
	 */
	@Override
	public FloorPoint getFloorPoint(MapPoint mp, double height) {
		return getFloorPoint(mp.getMapId(), mp.getX(), mp.getY(), height);
	}


	/**
	 * Finds the floor from the map id, then converts through the system that owns that floor; the
	 * map id is what gets passed on to the system conversion.
	 */
	@Override
	public FloorPoint getFloorPoint(long mapId, double x, double y,
			double height) {
		if (disabled)
			return null;
		Floor floor = (Floor) floors.getObject(new Long(mapId));
		if(floor == null) {
			if(log.isDebugEnabled())
				log.warn("Internal error @ DefaultCoordinateSystemManager.getFloorPoint(MapPoint) : floor = null");
			return null;
		}

		return systemToFloorPoint(this.getCoordinateSystemId(floor.getFloorId()), mapId, x, y);
	}

	/**
	 * Converts through the system of the given floor; returns null when disabled or when the floor
	 * has no known system.
	 */
	@Override
	public MapPoint createMapPoint(long mapId, long floorId, double x, double y,
			double height) {
		if (disabled)
			return null;
		return systemToMapPoint(this.getCoordinateSystemId(floorId),mapId, x, y);
	}

	/** Returns the MapPoint on the first map listed for the floor
	 * @see com.sellenia.tracking.MapGeometry#getMapPoint(com.sellenia.tracking.FloorPoint)
	 */
	@Override
	public MapPoint getMapPoint(FloorPoint p) {
		LinkedList list = (LinkedList) this.floorIdsBySystem.get(p.getFloorId());
		if (list != null && list.size() > 0)
			return createMapPoint(((Long) list.getFirst()).longValue(), p.getFloorId(), p.getX(), p.getY(),p.getHeight());
		return null;
	}

	/** Returns the MapPoint on the preferred map if it is listed for the floor,
	 * otherwise on the first map listed for the floor
	 */
	@Override
	public MapPoint getPointAt(FloorPoint p,long preferId) {
		LinkedList list = (LinkedList) this.floorIdsBySystem.get(p.getFloorId());
		if (list != null && list.size() > 0)
		{
			long id = ((Long) list.getFirst()).longValue();
			
			for(Iterator i= list.iterator();i.hasNext();)
			{
				Long l = (Long) i.next();
				if(l.longValue()==preferId)
				{
					return createMapPoint(preferId, p.getFloorId(), p.getX(), p.getY(),p.getHeight());
				}
			}
			
			// Fall back to the first map
			return createMapPoint(id, p.getFloorId(), p.getX(), p.getY(),p.getHeight());
		}
		return null;
	}

	/**
	 * Returns null for the -1 marker from getCoordinateSystemId or for a system id not registered
	 * in coordinateSystems; otherwise the system converts using the maps and floors tables.
	 */
	private MapPoint systemToMapPoint(short coordSysId,long mapId, double x, double y) {

		if (coordSysId == -1) {
			if(log.isDebugEnabled())
				log.warn("undefined coord system @ DefaultCoordinateSystemManager.getMapPoint(short,long,FloorPoint");
			return null;
		}

		// Coordinate system rules
		CoordinateSystem s = (CoordinateSystem) coordinateSystems.get(coordSysId);

		if (s == null) {
			if(log.isDebugEnabled())
				log.warn("Internal error @ DefaultCoordinateSystemManager.getMapPoint(short,long,FloorPoint) : coordSysId unknown");
			return null;
		}

		return s.toMapPoint(maps, floors, mapId, x, y);
	}

	/**
	 * Applies the same checks as systemToMapPoint, converting in the other direction.
	 */
	private FloorPoint systemToFloorPoint(short coordSysId, long floorId, double x, double y) {
		if (coordSysId == -1) {
			if(log.isDebugEnabled())
				log.warn("Undefined coordinate system! @ getFloorPoint(short,long,double,double)");
			return null;
		}

		CoordinateSystem s = (CoordinateSystem) coordinateSystems.get(coordSysId);

		if (s == null) {
			if(log.isDebugEnabled())
				log.warn("Internal error @ DefaultCoordinateSystemManager.getFloorPoint(short,MapPoint) : coordSysId unknown");
			return null;
		}

		return s.toFloorPoint(maps, floors, floorId, x, y);
	}

	/**
	 * Checks floor systems table for the given floor id.
	 *
	 */
	private short getCoordinateSystemId(long floorId) {
		// -1 marks a floor that no system lists; a stored value is unboxed as a Short.
		if (floorSystemIds.get(new Long(floorId)) == null) {
			return -1;
		}
		
		return ((Short) floorSystemIds.get(new Long(floorId))).shortValue();
	}

	/**
	 * Calculates the distance between two points in 3D
	 * */
	@Override
	public double getDistance(FloorPoint fp1, FloorPoint fp2) {
		// Returns NaN when disabled, when either floor has no system, or when the two floors
		// belong to different systems, so distances are measured only inside one system. Heights
		// become altitudes by adding each floor's altitude. Example: (0,0) at height 1 on a floor
		// at altitude 0 and (3,4) at height 1 on a floor at altitude 12 give sqrt(9+16+144) = 13.
		if (disabled)
			return Double.NaN;
		
		if (floorSystemIds.get(Long.valueOf(fp1.getFloorId())) == null
				|| floorSystemIds.get(Long.valueOf(fp2.getFloorId())) == null)
			return Double.NaN;
		
		short systemId1 = ((Short) floorSystemIds.get(Long.valueOf(fp1.getFloorId()))).shortValue();
		short systemId2 = ((Short) floorSystemIds.get(Long.valueOf(fp2.getFloorId()))).shortValue();
		
		if (systemId1 != systemId2)
			return Double.NaN;
		
		if (systemId2 != -1) {
			double x = fp1.getX() - fp2.getX();
			double y = fp1.getY() - fp2.getY();
			double z = getFloorPointAltitude(fp1) - getFloorPointAltitude(fp2);
			return Math.sqrt(x * x + y * y + z * z);
		}

		return Double.NaN;
	}
	
	
	
	@Override
	public double getFloorPointAltitude(FloorPoint fp1)
	{
		return getFloorAltitude(fp1.getFloorId())+fp1.getHeight();
	}
	
	/**
	 * Reads floorTable by floor id and returns 0 for an unknown floor, which also feeds
	 * getFloorPointAltitude and pathBetween.
	 */
	public double getFloorAltitude(long floorId)
	{
		Floor f1 = (Floor) floorTable.getObject(floorId);
		if(f1==null)
			return 0;
		return f1.getAltitude();
	}

	/**
	 * Splits the 3D segment between two points into FloorEdge pieces, at most one for each floor
	 * walked. Points whose floors have no system, lie in different systems or lie in different
	 * buildings give an empty iterator.
	 */
	@Override
	public Iterator pathBetween(FloorPoint fp1, FloorPoint fp2) {
		double x0 = fp1.getX();
		double y0 = fp1.getY();
		double z0 = fp1.getHeight()+getFloorAltitude(fp1.getFloorId());
		double x1 = fp2.getX();
		double y1 = fp2.getY();
		double z1 = fp2.getHeight()+getFloorAltitude(fp2.getFloorId());

		if (floorSystemIds.get(Long.valueOf(fp1.getFloorId())) == null
				|| floorSystemIds.get(Long.valueOf(fp2.getFloorId())) == null)
			return emptyEdges.iterator();
		
		if (((Short) floorSystemIds.get(Long.valueOf(fp1.getFloorId()))).shortValue()
				!= ((Short) floorSystemIds.get(Long.valueOf(fp2.getFloorId()))).shortValue()) {
			return emptyEdges.iterator();
		}
		
		// first, consider the most trivial case
		if (fp1.getFloorId() == fp2.getFloorId()) {
			
			// On one floor, the whole segment is a single edge when the floor's geometry contains
			// both endpoints; otherwise it falls through, and only that floor is walked below,
			// since ii equals jj.
			FloorGeometry g1 = (FloorGeometry) floorGeometries.getObject(fp1.getFloorId());
			
			if (g1.contains(x0, y0, z0)
					&& g1.contains(x1, y1, z1)) {
				LinkedList s = new LinkedList();
				s.add(new FloorEdge(fp1.getFloorId(),  
					x0, y0, z0,
					x1, y1, z1));
				return s.iterator();	
			}
		}

		// building mismatch
		long floorId1 = fp1.getFloorId();
		long floorId2 = fp2.getFloorId();

		// building
		long building = ((Long) buildingIds.get(new Long(floorId1))).longValue();
		if (building != ((Long) buildingIds.get(new Long(floorId2))).longValue()) {
			if(log.isDebugEnabled())
					log.warn("Fatal internal error @ DefaultCoordinateSystemManager.getFloorEdges(FloorPoint,FloorPoint)");
			return emptyEdges.iterator();
		}

		HashMap s = (HashMap) floorIndicesByBuilding.get(new Long(building));
		if (s == null) {
			if(log.isDebugEnabled())
				log.warn("Fatal internal error @ DefaultCoordinateSystemManager.getFloorEdges(FloorPoint,FloorPoint)");
			return emptyEdges.iterator();
		}

		LinkedList list = new LinkedList();
		// ii and jj are the floors' positions in sorted, so the walk visits sorted from the start
		// floor toward the end floor. Example: ii = 5 and jj = 3 visit 5, 4 and 3.
		int ii = ((Integer) s.get(new Long(floorId1))).intValue();
		int jj = ((Integer) s.get(new Long(floorId2))).intValue();

		tempFloors.clear();
		if (jj < ii) {
			for (int k = ii; k >= jj; k--) {
				tempFloors.add(Integer.valueOf(k));
			}
		} else {
			for (int k = ii; k <= jj; k++) {
				tempFloors.add(Integer.valueOf(k));
			}
		}

		for (Iterator q = tempFloors.iterator(); q.hasNext();) {

			// The value is a position in sorted, not a floor id.
			int floorId = ((Integer) q.next()).intValue();
			
			FloorGeometry g = (FloorGeometry) floorGeometries.getObject(sorted[floorId].getFloorId());
			
			// Only two or one intersection points add an edge; any other count adds nothing for
			// this floor.
			double[][] xe = g.intersect(x0, y0, z0, x1, y1, z1);
		
			// Two points: the edge runs between them, with the intersection coordinates narrowed
			// to float.
			if (xe.length == 2) {

				list.add(new FloorEdge(sorted[floorId].getFloorId(),  
						(float) xe[0][0], (float) xe[0][1], (float) xe[0][2],
						(float) xe[1][0], (float) xe[1][1], (float) xe[1][2]));
			} else if (xe.length == 1) {
				// possible mismatch
				boolean isFp1 = g.contains(x0, y0, z0);
				boolean isFp2 = g.contains(x1, y1, z1);

				// match
				if (isFp1) {
					if (isFp2) {
						double dist1 = Math.pow(x0 - xe[0][0], 2) + Math.pow(y0 - xe[0][1], 2) + Math.pow(z0 - xe[0][2], 2);
						double dist2 = Math.pow(x1 - xe[0][0], 2) + Math.pow(y1 - xe[0][1], 2) + Math.pow(z1 - xe[0][2], 2);
						if (dist1 > dist2) {
							list.add(new FloorEdge(sorted[floorId].getFloorId(),  
									(float) xe[0][0], (float) xe[0][1], (float) xe[0][2],
									x0, y0, z0));
						} else {
							list.add(new FloorEdge(sorted[floorId].getFloorId(),  
									(float) xe[0][0], (float) xe[0][1], (float) xe[0][2],
									x1, y1, z1));
						}
					} else {
						list.add(new FloorEdge(sorted[floorId].getFloorId(),  
								(float) xe[0][0], (float) xe[0][1], (float) xe[0][2],
								x0, y0, z0));
					}
				} else {
					if (isFp2) {
						list.add(new FloorEdge(sorted[floorId].getFloorId(), 
								(float) xe[0][0], (float) xe[0][1], (float) xe[0][2],
								x1, y1, z1));
					}
				}
			}
		}

		return list.iterator();
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("CoordinateSystemManager has "
				+ coordinateSystems.size()
				+ " coordinate systems");

		for (Iterator i = coordinateSystems.entrySet().iterator(); i.hasNext();) {
			java.util.Map.Entry e = (java.util.Map.Entry) i.next();
			CoordinateSystem s = (CoordinateSystem) e.getValue();
			sb.append(s);
		}

		return sb.toString();
	}

	/**
	 * Returns 0 for a floor missing from floorTable; getFloorThickness does the same.
	 */
	@Override
	public double getFloorAttenuation(long floorId) {
		Floor f1 = (Floor) floorTable.getObject(floorId);
		if(f1 != null)
			return f1.getFloorAttenuation();
		else
			return 0;
	}

	@Override
	public double getFloorThickness(long floorId) {
		Floor f1 = (Floor) floorTable.getObject(floorId);
		if(f1 != null)
			return f1.getFloorThickness();
		else
			return 0;
	}
	
	
	@Override
	public Floor getFloorById(long floorId) {
		return (Floor) floorTable.getObject(floorId);
	}

	/**
	 * Floors of the building from the lowest up (the order pathBetween walks them).
	 */
	@Override
	public List<Floor> getFloorsInOrder(long buildingId) {
		List<Floor> result = new ArrayList<>();
		// Scans the whole sorted array, so the result keeps its order; an unknown building gives
		// an empty list.
		for (Floor floor : sorted) {
			if (floor.getBuildingId() == buildingId)
				result.add(floor);
		}
		return result;
	}

	@Override
	public Set<Long> getBuildings() {
		// Returns the field itself rather than a copy.
		return buildingIdSet;
	}

	/**
	 * Returns the id of the floor the map lies on, or -1 for an unknown map.
	 */
	@Override
	public long getFloorId(long mapId) {
		// floors is keyed by map id, which is why a map id finds its floor here.
		Floor floor = (Floor) floors.getObject(mapId);
		return floor != null ? floor.getFloorId() : -1;
	}

	/**
	 * Returns the first map listed for the floor (the one getMapPoint uses), or -1 if none.
	 */
	@Override
	public long getFirstMapId(long floorId) {
		LinkedList list = (LinkedList) this.floorIdsBySystem.get(floorId);
		return list != null && list.size() > 0 ? ((Long) list.getFirst()).longValue() : -1;
	}

	/**
	 * The direction of the map's x axis in the floor coordinate system.
	 */
	@Override
	public double getMapToWorldAngleOffsetRadians(long mapId) {
		// Converts the map origin and the point one unit along x; the angle of the vector between
		// them is the map's rotation. Example: if they land at (5,5) and (5,6), atan2(1, 0) gives
		// π/2. Returns 0 when either conversion fails.
		FloorPoint origin = getFloorPoint(mapId, 0, 0, 0);
		FloorPoint alongX = getFloorPoint(mapId, 1, 0, 0);
		if (origin == null || alongX == null)
			return 0;
		return Math.atan2(alongX.getY() - origin.getY(), alongX.getX() - origin.getX());
	}

	/**
	 * The map's four corners in floor coordinates, or null for an unknown map.
	 */
	@Override
	public Polygon2D getMapBoundingPolygonMeters(long mapId) {
		Map map = (Map) maps.getObject(mapId);
		if (map == null)
			return null;
		List<Point2D> corners = new ArrayList<>();
		// Corners go in the order (0,0), (w,0), (w,h), (0,h), so the ring follows the map's edges;
		// a single failed conversion makes the result null.
		double[][] mapCorners = {{0, 0}, {map.getWidth(), 0}, {map.getWidth(), map.getHeight()}, {0, map.getHeight()}};
		for (double[] corner : mapCorners) {
			FloorPoint p = getFloorPoint(mapId, corner[0], corner[1], 0);
			if (p == null)
				return null;
			corners.add(new Point2D(p.getX(), p.getY()));
		}
		return Polygon2D.create(new LinearRing2D(corners));
	}
}
