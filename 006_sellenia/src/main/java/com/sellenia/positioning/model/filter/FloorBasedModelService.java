package com.sellenia.positioning.model.filter;

import com.sellenia.modelservice.Map;
import com.sellenia.modelservice.MapPoint;
import com.sellenia.modelservice.MapProjection;
import com.sellenia.modelservice.MapMultiPolygonRegion;
import com.sellenia.modelservice.ModelService;
import com.sellenia.modelservice.Point;
import com.sellenia.modelservice.ReferencePoint;
import com.sellenia.modelservice.Zone;
import com.sellenia.modelservice.imp.ModelServiceProxy;
import com.sellenia.modelservice.util.ModelServiceInfo;
import com.sellenia.positioning.analysis.DefaultModelServiceInfo;
import com.sellenia.util.text.PrintStreamPool;
import com.sellenia.positioning.model.location.FloorPoint;
import com.sellenia.tracking.CoordinateSystemBuilder;
import com.sellenia.tracking.MapGeometry;
import com.sellenia.tracking.MapAssociationRegistry;
import com.sellenia.tracking.MappedSignalSourceIterator;
import com.sellenia.tracking.MappedFloorAssociationIterator;
import com.sellenia.tracking.MappedZoneIterator;
import com.sellenia.tracking.MappedPolygonRegionIterator;
import com.sellenia.tracking.MappedLinkPointIterator;
import com.sellenia.tracking.ProjectedRegionIterator;
import com.sellenia.tracking.ProjectedProjectionIterator;
import com.sellenia.tracking.ProjectedMeasurementIterator;
import com.sellenia.tracking.LongKeyedMaps;
import com.sellenia.tracking.NullPropagationModel;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeMap;

import javax.imageio.ImageIO;

import org.apache.log4j.Logger;

/**
 * <p>ModelService proxy that combines the maps of each floor into one floor map
 * and converts internal markup (internal map ids, internal coordinate system(s))
 * to the floor coordinate system.</p>
 */
public class FloorBasedModelService extends ModelServiceProxy {
	private static Logger logger = Logger.getLogger("com.sellenia.possys");

	PrintStreamPool printStreamPool = new PrintStreamPool("C:\\foo");

	/**
	 * Replaced in the constructor by the geometry built from the wrapped model service.
	 */
	public MapGeometry coordinateSystemManager = new NullPropagationModel();

	LinkedList floorMaps = new LinkedList(); 																// Create floor-maps for all underlying maps-instances
	LongKeyedMaps originalMapBasedTopologyInfo = new LongKeyedMaps(); 										// Zone and region to original map-id tables
	HashMap originalMapsById = new HashMap();																// These maps are stored to be able create image and the correct width and height for new map instances is calculated
	public MapAssociationRegistry mapIdLookupTable = null;

	HashMap floorIdsByMapId = new HashMap();
	private boolean useFloorScaling = false;
	/**
	 * This value is never changed in this class. With scaling on, coordinates are therefore
	 * shifted but keep their size.
	 */
	private float floorScale = 1f;
	private boolean debugEnabled = false;
	private DefaultModelServiceInfo originalModelServiceInfo;
    private boolean originalMode = false;
	
	/**
	 * Sets up a new proxy based on given modelService. 
	 * 
	 * @param original the original model service
	 * @param useFloorScaling whether floor coordinates are shifted and scaled
	 */
	public FloorBasedModelService(ModelService original, boolean useFloorScaling) {
		super(original);
		
		// Wrap the original service with the reference-point expanding service
		FloorBasedModelService.ExpandingReferencePointsModelService complementedModelService = new FloorBasedModelService.ExpandingReferencePointsModelService(original);
        originalMode = false;
		
		mapIdLookupTable = new MapAssociationRegistry();
		// Because this info is built from the wrapped service, its map ids are original map ids,
		// not floor ids.
		originalModelServiceInfo = new DefaultModelServiceInfo(complementedModelService);
		
		this.useFloorScaling = useFloorScaling;
		if (debugEnabled) System.err.println("FloorBasedModelService: Creating FloorBasedModelService");				

		// Create a builder instance for the floor coordinate system structure
		CoordinateSystemBuilder builder = new CoordinateSystemBuilder();
		builder.setVerbose(false);

		// Build the floor coordinate system from the complemented model service
		coordinateSystemManager = builder.build(complementedModelService, complementedModelService);
		if (debugEnabled) System.err.println("FloorBasedModelService: FloorBasedModelService constructor declares a following coordinate system\n"+coordinateSystemManager);
		mapIdLookupTable.setFloorModel(coordinateSystemManager);
		
		// Go through the present coordinate system
		HashMap tmpFloorMaps = new HashMap();																						// tmpFloorMaps is cross-reference table from the floor-id to the original map ids.
		for (Iterator iter = complementedModelService.allMaps(); iter.hasNext();) {
			Map  map = (Map) iter.next();																				// Browse the original maps			
			originalMapsById.put(map.getId(), map);
			// The floor of a map is taken from one probe point at (10, 10) on it, so each original
			// map counts as lying on a single floor.
			MapPoint tmpMapPoint = new MapPoint(map.getId(), 10, 10);															// Create the two dimensional
			FloorPoint floorPoint = coordinateSystemManager.getFloorPoint(tmpMapPoint, 0);									// find the floor-id of the map
			
			LinkedList list = (LinkedList) tmpFloorMaps.get(floorPoint.getFloorId());									// Maps belonging to the same floor are collected using internal cross-reference table
			if (list == null) {																					// First map on this floor
				list = new java.util.LinkedList();
				tmpFloorMaps.put(floorPoint.getFloorId(), list);
			}
			// Registers each original map under its floor. openImageAsStream later gets a floor's
			// original ids from this table.
			mapIdLookupTable.addMap(floorPoint.getFloorId(), map);
			list.add(map.getId());
			if (debugEnabled) System.err.println("FloorBasedModelService: Map "+map.getName()+"(original map id="+map.getId()+") is mapped to a floor "+floorPoint.getFloorId());
		}
		
		// Create maps based on combined data
		for (Iterator iter= tmpFloorMaps.entrySet().iterator(); iter.hasNext(); ) { 
			java.util.Map.Entry entry = (java.util.Map.Entry) iter.next();
			String name = "";
			LinkedList list = (java.util.LinkedList) entry.getValue();
			// Lists here always hold at least one id, since each list is created only when a map
			// is added to it.
			double minX = list.size() > 0 ? Double.MAX_VALUE : Double.NaN;
			double minY = list.size() > 0 ? Double.MAX_VALUE : Double.NaN;
			double maxX = list.size() > 0 ? -Double.MAX_VALUE : Double.NaN;
			double maxY = list.size() > 0 ? -Double.MAX_VALUE : Double.NaN;
			Map.Type type = Map.Type.UNSPECIFIED;
			
			// Create a combined name and return the combination as the new map-name 
			// Calculate width and height for the final map
			for (Iterator listIter = list.iterator(); listIter.hasNext(); ) { 
				long mapId = ((Long) listIter.next()).longValue();
				Map  map = (Map) originalMapsById.get(new Long(mapId));
				// Names are joined with '#', so maps "A" and "B" give "A#B".
				name += (name.isEmpty() ? "" : "#") + map.getName();
				// All four corners are projected because the map-to-floor transform may rotate or
				// mirror the map, so any corner can hold the extreme x or y.
				FloorPoint floorPoint = coordinateSystemManager.getFloorPoint(map.getId(), 0, 0, 0);
				FloorPoint floorPoint2 = coordinateSystemManager.getFloorPoint(map.getId(), map.getWidth(), map.getHeight(), 0);
				FloorPoint floorPoint3 = coordinateSystemManager.getFloorPoint(map.getId(), map.getWidth() , 0, 0);
				FloorPoint floorPoint4 = coordinateSystemManager.getFloorPoint(map.getId(), 0, map.getHeight() , 0);
				minX = Math.min(minX, Math.min(Math.min(floorPoint.getX(), floorPoint2.getX()), Math.min(floorPoint3.getX(), floorPoint4.getX())));
				minY = Math.min(minY, Math.min(Math.min(floorPoint.getY(), floorPoint2.getY()), Math.min(floorPoint3.getY(), floorPoint4.getY())));
				maxX = Math.max(maxX, Math.max(Math.max(floorPoint.getX(), floorPoint2.getX()), Math.max(floorPoint3.getX(), floorPoint4.getX())));
				maxY = Math.max(maxY, Math.max(Math.max(floorPoint.getY(), floorPoint2.getY()), Math.max(floorPoint3.getY(), floorPoint4.getY())));
				// The floor map takes the type of the last map in its list.
				type = map.getType();
			}
			// The floor map's id is the floor id, and its size is the bounding box of all its
			// maps, truncated to int. For example, maps spanning x 0..100 and 80..250.7 give a
			// width of 250.
			if (useFloorScaling) floorMaps.add(new Map(((Long) entry.getKey()).longValue(), name, floorScale, (int)(maxX-minX), (int)(maxY-minY), type));
			else {
				Map map = new Map(((Long) entry.getKey()).longValue(), name, 1.0, (int)(maxX-minX), (int)(maxY-minY), type);
				floorMaps.add(map);
			}
		}   

		// Create zone to map-id cross-reference table
		for (Iterator iter = super.allZones(); iter.hasNext();) {
			// Zones and regions are read through super, so the stored map ids are original map
			// ids.
			Zone zone =  (Zone) iter.next();
			originalMapBasedTopologyInfo.putSecond(zone.getId(), zone.getMapId());
        }
		
		// Create area to map-id cross-reference table
		for (Iterator iter = super.allMapPolygonRegions(); iter.hasNext();) {
		      MapMultiPolygonRegion mapPolygonRegion = (MapMultiPolygonRegion) iter.next();
		      // Regions are keyed by context id, not by a region id.
		      long originalId = mapPolygonRegion.getContextId();
		      long tmpId = mapPolygonRegion.getMapPolygon().getMapId();
		      originalMapBasedTopologyInfo.putThird(originalId, tmpId);
		}
	}

	/**
	 * Returns the original map-service-info. 
	 * 
	 * @return the ModelServiceInfo for the original map-service
	 */
	public ModelServiceInfo getOriginalModelServiceInfo() {
	    return originalModelServiceInfo;
	}
     
	/**
	 * Returns the zone and region to original map-id tables
	 * 
	 * @return the topology to original map-id tables
	 */
	public LongKeyedMaps getOriginalMapBasedTopologyInfo() {
	    return originalMapBasedTopologyInfo;
	}
	
	
	/**
	 * Returns the cross-reference between original list of maps and the new one
	 * and index for every original map-id 
	 * 
	 * @return the cross-reference registry
	 */
	public MapAssociationRegistry getMapIdLookupTable() {
		return mapIdLookupTable;
	}
    
	/**
	 * Returns the coordinate reference system using for the service 
	 * 
	 * @return the coordinate reference system in use
	 */
	public MapGeometry getCoordinateSystemManager() {
	    return coordinateSystemManager;
	}

	/**
	 * The floor id serves as the map id, matching floor maps, whose ids are floor ids.
	 */
	private MapPoint toMapPoint(FloorPoint fp) {
		MapPoint mp = new MapPoint(fp.getFloorId(), fp.getX(), fp.getY());
		return mp;
	}

	/**
	 * For the iterators of com.sellenia.tracking that map the wrapped service's items to floor
	 * coordinates.
	 */
	public static MapPoint toMapPoint(FloorBasedModelService service, FloorPoint fp) {
		return service.toMapPoint(fp);
	}

	public static FloorPoint normalizeCoordinates(FloorBasedModelService service, FloorPoint fp) {
		return service.normalizeCoordinates(fp);
	}

	public static boolean isDebugEnabled(FloorBasedModelService service) {
		return service.debugEnabled;
	}

	public static Logger getLogger() {
		return logger;
	}

	
	/**
	 * The floor-maps-list is returned by the method.
	 * 
	 * @return Iterator of the list
	 */
	@Override
	public Iterator allMaps() {
		if (originalMode) return original.allMaps();
		else return floorMaps.iterator();
	}
	
	/**
	 * The original maps-list is returned by the method. 
	 * 
	 * @return Iterator of the list
	 */
	@Override
	public Iterator allOriginalMaps() {
		// Always returns the original maps, whatever the mode.
		return original.allOriginalMaps();
	}
	
	/**
	 * The list of allPhysicalSignalSourcePositions is returned by the method. It can be same as the original model-service provides.
	 * 
	 * @return Iterator of the list
	 */
	@Override
	public Iterator allPhysicalSignalSourcePositions() {
		if (originalMode) return original.allPhysicalSignalSourcePositions();
		else {
			Iterator iter = original.allPhysicalSignalSourcePositions();
			return new MappedSignalSourceIterator(this, iter);
		}
	}
	
	/**
	 * The list of allFloorMapAssociations is returned by the method. It can be same as the original model-service provides.
	 * 
	 * @return Iterator of the list
	 */
	@Override
	public Iterator allFloorMapAssociations() {
		if (originalMode) return original.allFloorMapAssociations();
		else {
			Iterator iter = super.allFloorMapAssociations();
			return new MappedFloorAssociationIterator(this, iter);
		}
	}

	/**
	 * Returns the point shifted relative to the floor minimum and scaled, if floor scaling is in use.
	 * 
	 * @param fp the point to normalize
	 */
	private FloorPoint normalizeCoordinates(FloorPoint fp) {
		// With a floor minimum x of 20 and floorScale 1, x 120 becomes 100.
		// The difference is cast to float, so large coordinates lose precision.
		if (useFloorScaling) {
			double minX = this.mapIdLookupTable.getMinX(fp.getFloorId());
			double minY = this.mapIdLookupTable.getMinY(fp.getFloorId());
			return new FloorPoint(floorScale*(float)(fp.getX()-minX), floorScale*(float)((fp.getY()-minY)),
					fp.getHeight(), fp.getFloorId());
		}
		return fp;
	}
	
	
	/**
	 * The list of all zones is returned by the method. The list must be propagated. 
	 * 
	 * @return Iterator of the list
	 */
	@Override
	public Iterator allZones() {
		if (originalMode) return original.allZones();
		else {
			Iterator iter = super.allZones();
			return new MappedZoneIterator(this, iter);
		}
	}
	
	
	
	/**
	 * The list of all map polygon regions is returned by the method. The list must be propagated. 
	 * 
	 * @return Iterator of the list
	 */
	@Override
	public Iterator allMapPolygonRegions() {
		if (originalMode) return original.allMapPolygonRegions();
		else {
			Iterator iter = super.allMapPolygonRegions();
			return new MappedPolygonRegionIterator(this, iter);
		}
	}
	
	

		
	/**
	 * The allWallLinkPoints must be overridden to avoid surprising results if method is used somewhere. 
	 * 
	 * @return Iterator of the list
	 */
	@Override
	public Iterator allWallLinkPoints() {
		if (originalMode) return original.allWallLinkPoints();
		else return getLinkPointIterator(super.allWallLinkPoints());
	}

	/**
	 * Wraps the given link points into an iterator that maps them to floor coordinates. 
	 * 
	 * @return Iterator of the list
	 */
	public Iterator getLinkPointIterator(Iterator iter) {
		return new MappedLinkPointIterator(this, iter);
	}
	

	/**
 	* The map-position-measurement is returned by the method. 
 	* 
 	* @return Iterator of the list
 	*/
	@Override
	public Iterator allMapPositionMeasurements() {
		if (originalMode) return original.allMapPositionMeasurements();
		else {
			Iterator iter = super.allMapPositionMeasurements();
			return new ProjectedMeasurementIterator(this, iter);
		}
	}
	
	
	
	/**
 	* The map-projections are returned by the method. 
 	* 
 	* @return Iterator of the list
 	*/
	@Override
	public Iterator allMapProjections() {
		if (originalMode) return original.allMapProjections();
		else {
			Iterator iter = super.allMapProjections();
			return new ProjectedProjectionIterator(this, iter);
		}
	}

	/**
 	* The map-circle-regions are returned by the method. 
 	* 
 	* @return Iterator of the list
 	*/
	@Override
	public Iterator allMapCircleRegions() {
		if (originalMode) return original.allMapCircleRegions();
		else {
			Iterator iter = super.allMapCircleRegions();
			return new ProjectedRegionIterator(this, iter);
		}
	}

	/**
	 * Returns the image as a PNG image input stream.
	 * 
	 * @param mapId
	 * @return PNG as array of bytes
	 */
    @Override
    public InputStream openImageAsStream(long mapId) throws IOException 
    {
	    // A floor image is drawn only with floor scaling on; otherwise the wrapped service's image
	    // is returned.
	    if (useFloorScaling && !originalMode)
	    {
	  		if (debugEnabled) System.err.println("FloorBasedModelService: openImageAsStream input mapId = "+mapId);
		    
  	  		LinkedList mapIds = mapIdLookupTable.getOriginalIds(mapId);

  	    	// The canvas is fixed at 1200x800 with a transparent background, so any part of an
  	    	// outline outside it is cut off.
  	    	BufferedImage image = new BufferedImage(1200, 800, BufferedImage.TYPE_4BYTE_ABGR);
  	    	Graphics2D g2d = image.createGraphics();
  	    	GeneralPath p = new GeneralPath(); 

  	    	g2d.setColor(Color.BLACK);
  	  		for (Iterator iter = mapIds.iterator(); iter.hasNext();) { 
  	  			long id = ((Long) iter.next()).longValue();
  	  			Map map = (Map) originalMapsById.get(new Long(id));
  	            int width = map.getWidth(), height = map.getHeight();
  	  	  	    
  	    	    // The path is cleared for each map so every outline is drawn only once.
  	    	    p.reset();
  	    	    LinkedList pointList = new LinkedList();
  				// Corners are taken in perimeter order (0,0), (w,0), (w,h), (0,h), so the path
  				// traces the map outline rather than its diagonals.
  				FloorPoint floorPoint = coordinateSystemManager.getFloorPoint(map.getId(), 0, 0, 0);
  				FloorPoint floorPoint2 = coordinateSystemManager.getFloorPoint(map.getId(), width, 0, 0);
  				FloorPoint floorPoint3 = coordinateSystemManager.getFloorPoint(map.getId(), width , height, 0);
  				FloorPoint floorPoint4 = coordinateSystemManager.getFloorPoint(map.getId(), 0, height , 0);
  								
  				// The corners are shifted and scaled the same way as other floor coordinates, so
  				// the outline lines up with them.
  				floorPoint = normalizeCoordinates(floorPoint);
  				floorPoint2 = normalizeCoordinates(floorPoint2);
  				floorPoint3 = normalizeCoordinates(floorPoint3);
  				floorPoint4 = normalizeCoordinates(floorPoint4);
  				
  				pointList.add(new Point(floorPoint.getX(), floorPoint.getY()));
  				pointList.add(new Point(floorPoint2.getX(), floorPoint2.getY()));
  				pointList.add(new Point(floorPoint3.getX(), floorPoint3.getY()));
  				pointList.add(new Point(floorPoint4.getX(), floorPoint4.getY()));
  	    	    
  	    	    Iterator iterator = pointList.iterator();
  	    	    if (iterator.hasNext()) {
  	    	    	// Outline the map corners and close the path back to the first corner
  	    	    	Point first = (Point) iterator.next();
  	    	    	// Coordinates are truncated to whole pixels.
  	    	    	p.moveTo((int) first.getX(), (int) first.getY());
  	    	    	while (iterator.hasNext()) { 
  	    	    		Point point = (Point) iterator.next();
  	    	    		p.lineTo((int) point.getX(), (int) point.getY());
  	    	    	}
  	    	    	p.lineTo((int) first.getX(), (int) first.getY());
  	    	    }
  	    	    pointList.clear();
  	    	    g2d.draw(p);
  	    	}
    	    
    	    ByteArrayOutputStream ba = new ByteArrayOutputStream();
    	    try {
    	    	ImageIO.write(image, "png", ba);
    	    	ba.close();
  	    	} catch (java.io.IOException e) {
  	    	} finally { g2d.dispose(); g2d = null;}
  	    	return new ByteArrayInputStream(ba.toByteArray());
	    } else {
	        return super.openImageAsStream(mapId);
	    }
	}    

	/**
	 * Adds a third reference point to each pair of shared reference points: for every two reference
	 * points (e.g. the positions of two alignment axes) that two or more maps share, a new reference
	 * point is projected on each of those maps at right angles to them (the first point plus the
	 * line to the second turned by 90 degrees, in map pixels). It names the same place on every one
	 * of those maps whatever the map's scale, rotation and offset, so the coordinate system builder,
	 * which joins a map to a system only through three shared reference points, can align maps that
	 * share two.
	 */
	public static class ExpandingReferencePointsModelService extends ModelServiceProxy {

		private final List<ReferencePoint> referencePoints = new ArrayList<>();
		private final List<MapProjection> mapProjections = new ArrayList<>();

		public ExpandingReferencePointsModelService(ModelService original) {
			super(original);
			long nextId = 0;
			for (Iterator<ReferencePoint> iter = original.allReferencePoints(); iter.hasNext();) {
				ReferencePoint referencePoint = iter.next();
				referencePoints.add(referencePoint);
				nextId = Math.max(nextId, referencePoint.getId() + 1);
			}
			java.util.Map<Long, TreeMap<Long, MapPoint>> pointsByMap = new TreeMap<>();
			for (Iterator<MapProjection> iter = original.allMapProjections(); iter.hasNext();) {
				MapProjection projection = iter.next();
				mapProjections.add(projection);
				nextId = Math.max(nextId, projection.getReferencePointId() + 1);
				pointsByMap.computeIfAbsent(projection.getMapPoint().getMapId(), id -> new TreeMap<>())
						.put(projection.getReferencePointId(), projection.getMapPoint());
			}
			java.util.Map<List<Long>, List<Long>> mapIdsByPair = new LinkedHashMap<>();
			for (java.util.Map.Entry<Long, TreeMap<Long, MapPoint>> entry : pointsByMap.entrySet()) {
				List<Long> ids = new ArrayList<>(entry.getValue().keySet());
				for (int i = 0; i < ids.size(); i++) {
					for (int j = i + 1; j < ids.size(); j++) {
						mapIdsByPair.computeIfAbsent(List.of(ids.get(i), ids.get(j)), pair -> new ArrayList<>())
								.add(entry.getKey());
					}
				}
			}
			for (java.util.Map.Entry<List<Long>, List<Long>> entry : mapIdsByPair.entrySet()) {
				if (entry.getValue().size() < 2) {
					continue;
				}
				long id = nextId++;
				referencePoints.add(new ReferencePoint(id));
				for (long mapId : entry.getValue()) {
					MapPoint a = pointsByMap.get(mapId).get(entry.getKey().get(0));
					MapPoint b = pointsByMap.get(mapId).get(entry.getKey().get(1));
					mapProjections.add(new MapProjection(id, new MapPoint(mapId,
							a.getX() - (b.getY() - a.getY()), a.getY() + (b.getX() - a.getX()))));
				}
			}
		}

		@Override
		public Iterator<ReferencePoint> allReferencePoints() {
			return referencePoints.iterator();
		}

		@Override
		public Iterator<MapProjection> allMapProjections() {
			return mapProjections.iterator();
		}
	}
}
