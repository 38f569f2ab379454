/*
 * Client area selector: the inherited selectArea cuts out the holes recorded on the region's own
 * map, so a region loses the footprint of that floor's holes. initialize loads all holes through
 * the base class and keeps the coverage area map. Only when setDebug supplied a pool beforehand
 * does it also write gnuplot scripts per building and per floor, together with data files for
 * coverage polygons and holes. The scripts also name client-area-poly outline and fill files
 * alongside those.
 */
package com.sellenia.planning.ess.environment.impl;

import com.sellenia.geometry2d.MultiPolygon2D;
import com.sellenia.geometry2d.util.PolygonPlotHelper;
import com.sellenia.modelservice.EnvironmentStructureService;
import com.sellenia.modelservice.Floor;
import com.sellenia.modelservice.HoleInFloor;
import com.sellenia.modelservice.MapMultiPolygonRegion;
import com.sellenia.planning.ess.environment.ClientAreaSelector;
import com.sellenia.positioning.model.projection.CoordinateSystemManager;
import com.sellenia.util.text.TextUtil;
import com.sellenia.visualization.PlanningCoverageAreas;

import java.io.PrintStream;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class DefaultClientAreaSelector extends AbstractAreaSelector implements ClientAreaSelector {
    /**
     * Coverage polygons keyed by floor id from coverageAreas; read only by the debug plotting in
     * initialize.
     */
    private Map<Long,List<MapMultiPolygonRegion>> coverageAreaPolygonForMapHash;

    public DefaultClientAreaSelector() {
    }

    /**
     * Example: a region on map 5 with two holes recorded under map id 5 has both subtracted. For a
     * map with no recorded holes this returns null, and the region comes back unchanged, or as
     * null when it is empty.
     */
    protected List<HoleInFloor> getRelevantHolesInFloor(long mapID) { 
        List<HoleInFloor> holes = holeInFloorsInMapsHash.get(mapID);
        return holes;
    }
    
    public void initialize(PlanningCoverageAreas coverageAreas,  EnvironmentStructureService environment, Optional<CoordinateSystemManager> coordinateSystemManager) { 
        super.initialize(environment, coordinateSystemManager);
        
        coverageAreaPolygonForMapHash = coverageAreas.getCoverageAreaPolygonsForMaps();

        // Plots are written only when setDebug ran earlier with a pool and coverageAreas returned
        // a map; debugWorldLoader is then used without a null check.
        if ( pool == null || coverageAreaPolygonForMapHash == null ) {
            return;    
        }

        Iterator i,k,y;
        
        i = debugWorldLoader.getBuildingIDs().iterator();
        while (i.hasNext()) { 
            final Long buildingID = (Long) i.next();
            
            // Building-wide script that overlays all floors of the building.
            final PrintStream file = pool.getOutput("load-areas-" + buildingID);
            file.println("reset");
            file.println("set style line 1 lt 2 lc rgb \"red\" lw 3");
            file.println("set style line 2 lt 2 lc rgb \"grey\" lw 2");
            file.println("set style line 3 lt 2 lc rgb \"green\" lw 5");
            file.println("set xlabel 'x'");
            file.println("set ylabel 'y'");
            file.println("set zlabel 'altitude'");

            // splot opens the plot for the building's first floor, and the replot set after each
            // floor adds the next floor on top.
            String splotCmd = "splot";

            k = debugWorldLoader.getFloorsInOrder(buildingID).iterator();
            while (k.hasNext()) { 
                final Floor floor = (Floor) k.next();
                final String filename = debugWorldLoader.getMapNameForFloor(floor.getFloorId());
                
                // Standalone script for one floor, named from the map name through
                // makeValidFilename.
                final PrintStream gnuPlotFloor = pool.getOutput(TextUtil.makeValidFilename("load-areas-floor-" + filename));
                gnuPlotFloor.println("reset");
                gnuPlotFloor.println("set style line 1 lt 2 lc rgb \"red\" lw 3");
                gnuPlotFloor.println("set style line 2 lt 2 lc rgb \"grey\" lw 2");
                gnuPlotFloor.println("set style line 3 lt 2 lc rgb \"green\" lw 5");
                gnuPlotFloor.println("set xlabel 'x'");
                gnuPlotFloor.println("set ylabel 'y'");
                gnuPlotFloor.println("set zlabel 'altitude'");

                List<MapMultiPolygonRegion> multiPolyRegionList;
                List<HoleInFloor> holes;

                // The z value for all of this floor's polygons; the coordinate system manager
                // overrides it when one is given.
                double altitude = floor.getAltitude();
                if (coordinateSystemManager.isPresent()) {
                    altitude = coordinateSystemManager.get().getFloorAltitude(floor.getFloorId());}

                // A floor with no coverage entry writes no coverage data, though the script lines
                // below still name that file.
                multiPolyRegionList = coverageAreaPolygonForMapHash.get(floor.getFloorId()); 
                if (multiPolyRegionList != null) { 
                    y = multiPolyRegionList.iterator();
                    while (y.hasNext()) { 
                        final MapMultiPolygonRegion multiPolyReg = (MapMultiPolygonRegion) y.next();

                        final MultiPolygon2D polygon = multiPolyReg.getMapPolygon().getPolygon();

                        final PrintStream coverageAreaPoly = pool.getOutput(TextUtil.makeValidFilename("coverage-area-poly-" + filename));
                        PolygonPlotHelper.toGnuPlot3D(polygon, coverageAreaPoly, floor.getFloorId(), altitude); 
                    }
                }

                // These are the same holes this selector subtracts, matching
                // getRelevantHolesInFloor for this floor id.
                holes = holeInFloorsInMapsHash.get(floor.getFloorId());
                if (holes != null) { 
                    y = holes.iterator();
                    while (y.hasNext()) {
                        final HoleInFloor hole = (HoleInFloor) y.next();

                        final PrintStream coverageAreaPoly = pool.getOutput(TextUtil.makeValidFilename("holeinfloor-poly-" + filename));
                        PolygonPlotHelper.toGnuPlot3D(hole.getPolygon2D(), coverageAreaPoly, floor.getFloorId(), altitude);
                    }
                }

                // Columns 2 to 4 of each data file are plotted as x, y and altitude; the hole
                // layer is listed only when the floor has at least one hole.
                file.println(splotCmd + "'" + TextUtil.makeValidFilename("coverage-area-poly-"+filename) + ".txt' u 2:3:4 w l ls 3 title 'CoverageAreas "+filename);
                if (holes != null && !holes.isEmpty()) { 
                    file.println("replot '" + TextUtil.makeValidFilename("holeinfloor-poly-"+filename) + ".txt' u 2:3:4 w l ls 2 title 'HoleInFloor areas "+filename);
                }
                // client-area-poly and client-area-poly-fill match the outline and fill names that
                // debugPlotAreas writes for a client-area-poly prefix.
                file.println("replot '" + TextUtil.makeValidFilename("client-area-poly-"+filename) + ".txt' u 2:3:4 w l ls 1 title 'Client areas "+filename);
                file.println("replot '" + TextUtil.makeValidFilename("client-area-poly-fill-"+filename) + ".txt' u 2:3:4 pt 0 lt 0 title 'Client areas "+filename);

                // Each per-floor script starts fresh with splot, so it shows just this floor.
                gnuPlotFloor.println("splot '" + TextUtil.makeValidFilename("coverage-area-poly-"+filename) + ".txt' u 2:3:4 w l ls 3 title 'CoverageAreas "+filename);
                if (holes != null && !holes.isEmpty()) { 
                    gnuPlotFloor.println("replot '" + TextUtil.makeValidFilename("holeinfloor-poly-"+filename) + ".txt' u 2:3:4 w l ls 2 title 'HoleInFloor areas "+filename);
                }
                gnuPlotFloor.println("replot '" + TextUtil.makeValidFilename("client-area-poly-"+filename) + ".txt' u 2:3:4 w l ls 1 title 'Client areas "+filename);
                gnuPlotFloor.println("replot '" + TextUtil.makeValidFilename("client-area-poly-fill-"+filename) + ".txt' u 2:3:4 pt 0 lt 0 title 'Client areas "+filename);

                splotCmd = "replot"; 
            }
        }
    }

}
