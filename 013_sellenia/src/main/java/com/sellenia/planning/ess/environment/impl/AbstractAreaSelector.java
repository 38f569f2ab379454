/*
 * Shared base for area selectors. initialize groups every hole-in-floor of the environment by map
 * id. selectArea asks the subclass which hole list applies to a region's map, then subtracts those
 * holes from the region's polygon using java.awt.geom.Area; an empty region, or an empty result,
 * yields null. setDebug stores an optional PrintStreamPool and FloorLoader, which debugPlotAreas
 * uses to write gnuplot data per floor. initialize must run before selectArea, since the hole map
 * and the coordinate system manager stay null until then.
 */
package com.sellenia.planning.ess.environment.impl;

import com.sellenia.geometry2d.LinearRing2D;
import com.sellenia.geometry2d.MultiPolygon2D;
import com.sellenia.geometry2d.util.PolygonPlotHelper;
import com.sellenia.modelservice.EnvironmentStructureService;
import com.sellenia.modelservice.Floor;
import com.sellenia.modelservice.HoleInFloor;
import com.sellenia.modelservice.MapMultiPolygonRegion;
import com.sellenia.planning.api.environment.FloorLoader;
import com.sellenia.positioning.model.projection.CoordinateSystemManager;
import com.sellenia.util.Counter;
import com.sellenia.util.text.PrintStreamPool;
import com.sellenia.util.text.TextUtil;

import java.awt.geom.Area;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.log4j.Logger;

public abstract class AbstractAreaSelector {
    protected static Logger logger = Logger.getLogger("com.sellenia.planning.environment");

    /**
     * Hole lists keyed by hole.getMapId(), rebuilt from scratch on each initialize call; a map
     * with no holes has no entry rather than an empty list.
     */
    protected Map<Long,List<HoleInFloor>> holeInFloorsInMapsHash;
    protected PrintStreamPool pool;
    protected FloorLoader debugWorldLoader;
    /**
     * Stays null until initialize runs; debugPlotAreas and the subclasses call isPresent on it, so
     * they need initialize first.
     */
    protected Optional<CoordinateSystemManager> coordinateSystemManager;

    public AbstractAreaSelector() {
    }

    /**
     * Passing a null pool turns debug plotting off. A non-null pool also needs a non-null
     * debugWorldLoader, because the plot loops call it without a check.
     */
    public void setDebug(PrintStreamPool pool, FloorLoader debugWorldLoader) {
        this.pool = pool;
        this.debugWorldLoader = debugWorldLoader;
    }
    
    /**
     * Called from the subclass initialize methods. It walks the raw iterator once, creating a list
     * for a map id at its first hole and appending later holes in iteration order.
     */
    protected void initialize(EnvironmentStructureService environment, Optional<CoordinateSystemManager> coordinateSystemManager) {
        this.coordinateSystemManager = coordinateSystemManager;

        holeInFloorsInMapsHash = new HashMap<>();

        Iterator i;
        List<HoleInFloor> holesInFloor;
        
        i=environment.allHoleInFloors();
        Counter totalCont = new Counter();
        while (i.hasNext()) { 
            HoleInFloor hole = (HoleInFloor) i.next();
            totalCont.update(1);
            holesInFloor = holeInFloorsInMapsHash.get(hole.getMapId());
            if (holesInFloor == null) {
                holesInFloor = new ArrayList<>();
                holeInFloorsInMapsHash.put(hole.getMapId(), holesInFloor);
            }
            holesInFloor.add(hole);
        }
        
    }
    
    /**
     * Returns the holes to subtract for the given map id; null and an empty list are both treated
     * as no holes.
     */
    protected abstract List<HoleInFloor> getRelevantHolesInFloor(long mapID);

    /**
     * Example: a region on map 7 for which the subclass finds no holes is returned as the same
     * object, while with holes a new region is built. Both branches return null for an empty
     * region.
     */
    public MapMultiPolygonRegion selectArea(MapMultiPolygonRegion multiPolyReg) { 
        final long mapID = multiPolyReg.getMapPolygon().getMapId();
        
        List<HoleInFloor> holes = getRelevantHolesInFloor(mapID);

        if (holes == null || holes.isEmpty()) { 
            return selectAreaForMapNoHoles(mapID, multiPolyReg);
        }
        else { 
            return selectAreaForMapWithHoles(mapID, multiPolyReg, holes);
        }
    }
    
    private MapMultiPolygonRegion selectAreaForMapNoHoles (long mapID, MapMultiPolygonRegion multiPolyReg) { 
        if (multiPolyReg.isEmpty()) { 
            return null;
        }
        return multiPolyReg;
    }
    
    /**
     * Worked example: a 10 by 10 square region minus a 2 by 2 hole lying fully inside gives an
     * Area of 96 with an inner ring; a hole entirely outside the square leaves 100.
     */
    private MapMultiPolygonRegion selectAreaForMapWithHoles(long mapID, MapMultiPolygonRegion multiPolyReg, List<HoleInFloor> holes) {
        if (multiPolyReg.isEmpty()) { 
            return null;
        }
        Area selectedArea = new Area(multiPolyReg.getMapPolygon().getPolygon().toAwtArea());
        
        Iterator y = holes.iterator();
        
        while (y.hasNext()) {
            HoleInFloor hole = (HoleInFloor) y.next();
            try { 
                // A hole whose conversion or subtraction throws IllegalArgumentException is
                // ignored, so the remaining holes are still subtracted.
                selectedArea.subtract(hole.getPolygon2D().toAwtArea());
            }
            catch (IllegalArgumentException ex) { 
                // holes that cannot be subtracted are skipped
            }
        }
        
        MultiPolygon2D result;
        try { 
            // If every part was cut away, or the Area cannot be turned back into a MultiPolygon2D,
            // the method returns null instead of an empty region.
            result = MultiPolygon2D.createFromAwtArea(selectedArea);
            if (result.isEmpty()) { 
                return null;
            }
            
            return new MapMultiPolygonRegion(multiPolyReg, result);
        }
        catch (IllegalArgumentException ex) { 
            return null;
        }
    }

    
    /**
     * For each floor of every building the debug loader knows, writes the outline of each region
     * found under that floor id to one file and its fill to a second file. Returns at once when
     * debugging is off or no map is given.
     */
    protected void debugPlotAreas(String filePrefix, Map<Long,List<MapMultiPolygonRegion>> coverageAreaPolygonForMapHash) {
        if ( pool == null || coverageAreaPolygonForMapHash == null ) {
            return;    
        }
 
        Iterator i;
        
        i = debugWorldLoader.getBuildingIDs().iterator();

        while (i.hasNext()) { 
            final Long buildingID = (Long) i.next();
            Iterator k; 
            
            k = debugWorldLoader.getFloorsInOrder(buildingID).iterator();
            
            while (k.hasNext()) { 
                final Floor floor = (Floor) k.next();
                final String filename = debugWorldLoader.getMapNameForFloor(floor.getFloorId());                
                
                final PrintStream file = pool.getOutput(TextUtil.makeValidFilename(filePrefix + "-" + filename));

                double altitude = floor.getAltitude();
                // When a coordinate system manager is present, its altitude replaces the floor's
                // own altitude as the plot's z value.
                if (coordinateSystemManager.isPresent()) {
                    altitude = coordinateSystemManager.get().getFloorAltitude(floor.getFloorId());}
                
                List<MapMultiPolygonRegion> multiPolyRegList = coverageAreaPolygonForMapHash.get(floor.getFloorId());

                if (multiPolyRegList != null) { 
                    Iterator y = multiPolyRegList.iterator();
                    
                    while (y.hasNext()) {
                        final MapMultiPolygonRegion multiPolyReg = (MapMultiPolygonRegion) y.next(); 
                        
                        final MultiPolygon2D polygon = multiPolyReg.getMapPolygon().getPolygon();
                        
                        // Debug code
                        file.println("#total area:"+polygon.getArea());
                        Iterator j = polygon.getRings().iterator();
                        while (j.hasNext()) { 
                            final LinearRing2D ring = (LinearRing2D) j.next();
                            file.println("#ring area:"+ring.getArea());
                        }

                        // The outline goes to the prefix-name file and the fill to the
                        // prefix-fill-name file, both named through makeValidFilename.
                        PolygonPlotHelper.toGnuPlot3D(polygon,file, floor.getFloorId(), altitude);
                        PolygonPlotHelper.fillToGnuPlot3D(polygon,
                                pool.getOutput(TextUtil.makeValidFilename(filePrefix + "-fill-" + filename)),
                                floor.getFloorId(), altitude);
                    }
                }
            }
        }
    }
}
