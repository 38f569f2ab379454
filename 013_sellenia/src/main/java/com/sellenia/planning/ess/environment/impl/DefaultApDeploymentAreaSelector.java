/*
 * AP deployment selector: its holes come from the floor above the region's map, found through the
 * coordinate system manager, and the inherited selectArea subtracts them. initialize first loads
 * all holes through the base class and keeps the coverage area map. Only if setDebug already
 * supplied a pool does it then write gnuplot output: for each building, one script overlaying
 * every floor, plus a separate script per floor and data files for coverage polygons and that
 * floor's own holes. Without a coordinate system manager no holes apply, and regions pass through
 * unchanged, except empty ones, which become null.
 */
package com.sellenia.planning.ess.environment.impl;

import com.sellenia.geometry2d.MultiPolygon2D;
import com.sellenia.geometry2d.util.PolygonPlotHelper;
import com.sellenia.modelservice.EnvironmentStructureService;
import com.sellenia.modelservice.Floor;
import com.sellenia.modelservice.HoleInFloor;
import com.sellenia.modelservice.MapMultiPolygonRegion;
import com.sellenia.planning.ess.environment.ApDeploymentAreaSelector;
import com.sellenia.positioning.model.projection.CoordinateSystemManager;
import com.sellenia.util.text.TextUtil;
import com.sellenia.visualization.PlanningCoverageAreas;

import java.io.PrintStream;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class DefaultApDeploymentAreaSelector extends AbstractAreaSelector implements ApDeploymentAreaSelector {

    /**
     * Coverage polygons per floor id, taken from coverageAreas; used here only for debug plotting.
     */
    private Map<Long,List<MapMultiPolygonRegion>> coverageAreaPolygonForMapHash;

    public void initialize(PlanningCoverageAreas coverageAreas,  EnvironmentStructureService environment, Optional<CoordinateSystemManager> coordinateSystemManager) { 
        super.initialize(environment, coordinateSystemManager);
        
        coverageAreaPolygonForMapHash = coverageAreas.getCoverageAreaPolygonsForMaps();

        // Debug output is skipped when setDebug was not called before initialize, or when there
        // are no coverage polygons.
        if ( pool == null || coverageAreaPolygonForMapHash == null ) {
            return;    
        }
        Iterator i,k,y;
        
        i = debugWorldLoader.getBuildingIDs().iterator();
        while (i.hasNext()) { 
            final Long buildingID = (Long) i.next();
            
            // One script per building; the per-floor scripts come from the same pool under their
            // own names.
            final PrintStream file = pool.getOutput("load-areas-" + buildingID);
            file.println("reset");
            file.println("set style line 1 lt 2 lc rgb \"red\" lw 3");
            file.println("set style line 2 lt 2 lc rgb \"grey\" lw 2");
            file.println("set style line 3 lt 2 lc rgb \"green\" lw 5");
            file.println("set xlabel 'x'");
            file.println("set ylabel 'y'");
            file.println("set zlabel 'altitude'");

            // The first floor's plot line starts with splot and each later floor appends with
            // replot, so one script stacks all floors of the building.
            String splotCmd = "splot";

            k = debugWorldLoader.getFloorsInOrder(buildingID).iterator();
            while (k.hasNext()) { 
                final Floor floor = (Floor) k.next();
                final String filename = debugWorldLoader.getMapNameForFloor(floor.getFloorId());
                
                final PrintStream gnuPlotFloor = pool.getOutput(TextUtil.makeValidFilename("load-areas-floor-" + filename));
                gnuPlotFloor.println("reset");
                gnuPlotFloor.println("set style line 1 lt 2 lc rgb \"red\" lw 3");
                gnuPlotFloor.println("set style line 2 lt 2 lc rgb \"grey\" lw 2");
                gnuPlotFloor.println("set style line 3 lt 2 lc rgb \"green\" lw 5");
                gnuPlotFloor.println("set xlabel 'x'");
                gnuPlotFloor.println("set ylabel 'y'");
                gnuPlotFloor.println("set zlabel 'altitude'");

                List<MapMultiPolygonRegion> polygonList;
                List<HoleInFloor> holes;

                // Floor altitude places each floor's polygons along z; the coordinate system
                // manager's value wins when present.
                double altitude = floor.getAltitude();
                if (coordinateSystemManager.isPresent()) {
                    altitude = coordinateSystemManager.get().getFloorAltitude(floor.getFloorId());}
                
                polygonList = coverageAreaPolygonForMapHash.get(floor.getFloorId()); 
                if (polygonList != null) { 
                    y = polygonList.iterator();
                    while (y.hasNext()) { 
                        final MapMultiPolygonRegion multiPolyReg = (MapMultiPolygonRegion) y.next();

                        final MultiPolygon2D polygon = multiPolyReg.getMapPolygon().getPolygon();

                        // Every coverage polygon of a floor goes to the same coverage-area-poly
                        // file name, so several regions share one data file per floor.
                        final PrintStream coverageAreaPoly = pool.getOutput(TextUtil.makeValidFilename("coverage-area-poly-" + filename));
                        PolygonPlotHelper.toGnuPlot3D(polygon, coverageAreaPoly, floor.getFloorId(), altitude);                    
                    }
                }

                // For plotting, the holes shown are those recorded on this floor itself, not the
                // floor above that getRelevantHolesInFloor uses.
                holes = holeInFloorsInMapsHash.get(floor.getFloorId());
                if (holes != null) { 
                    y = holes.iterator();
                    while (y.hasNext()) {
                        final HoleInFloor hole = (HoleInFloor) y.next();

                        final PrintStream coverageAreaPoly = pool.getOutput(TextUtil.makeValidFilename("holeinfloor-poly-" + filename));
                        PolygonPlotHelper.toGnuPlot3D(hole.getPolygon2D(), coverageAreaPoly, floor.getFloorId(), altitude);
                    }
                }
                
                // Script lines name the data files by their makeValidFilename name plus .txt and
                // plot columns 2 to 4 as x, y and altitude. The hole line is added only when this
                // floor has holes.
                file.println(splotCmd + "'" + TextUtil.makeValidFilename("coverage-area-poly-"+filename) + ".txt' u 2:3:4 w l ls 3 title 'CoverageAreas "+filename);
                if (holes != null && !holes.isEmpty()) { 
                    file.println("replot '" + TextUtil.makeValidFilename("holeinfloor-poly-"+filename) + ".txt' u 2:3:4 w l ls 2 title 'HoleInFloor areas "+filename);
                }
                // The deployment-area-poly and deployment-area-poly-fill names match the outline
                // and fill names that debugPlotAreas produces for a deployment-area-poly prefix.
                file.println("replot '" + TextUtil.makeValidFilename("deployment-area-poly-"+filename) + ".txt' u 2:3:4 w l ls 1 title 'Ap deployment areas "+filename);
                file.println("replot '" + TextUtil.makeValidFilename("deployment-area-poly-fill-"+filename) + ".txt' u 2:3:4 lt 0 pt 0 title 'Ap deployment areas "+filename);

                // The per-floor script repeats the same layers but always begins with splot, so it
                // plots this floor alone.
                gnuPlotFloor.println("splot '" + TextUtil.makeValidFilename("coverage-area-poly-"+filename) + ".txt' u 2:3:4 w l ls 3 title 'CoverageAreas "+filename);
                if (holes != null && !holes.isEmpty()) { 
                    gnuPlotFloor.println("replot '" + TextUtil.makeValidFilename("holeinfloor-poly-"+filename) + ".txt' u 2:3:4 w l ls 2 title 'HoleInFloor areas "+filename);
                }
                gnuPlotFloor.println("replot '" + TextUtil.makeValidFilename("deployment-area-poly-"+filename) + ".txt' u 2:3:4 w l ls 1 title 'Ap deployment areas "+filename);
                gnuPlotFloor.println("replot '" + TextUtil.makeValidFilename("deployment-area-poly-fill-"+filename) + ".txt' u 2:3:4 pt 0 lt 0 title 'Ap deployment areas "+filename);

                splotCmd = "replot"; 
            }
        }
    }
    
    // Holes of the floor above this map are relevant for AP deployment
    protected List<HoleInFloor> getRelevantHolesInFloor(long mapId) { 
        // Without a coordinate system manager the floor above is unknown, so no holes are returned.
        // A null hole list leaves the region whole.
        if (!coordinateSystemManager.isPresent()) {
            return null;
        }
        // Example: for a region on map 3, floorAbove gives the id of the floor above, say 4, and
        // the holes recorded under 4 are cut out of the map 3 region. If 4 has no holes, the
        // lookup yields null and the region stays whole.
        long floorID = coordinateSystemManager.get().floorAbove(mapId);
        
        List<HoleInFloor> holes = holeInFloorsInMapsHash.get(floorID);
        
        return holes;
    }

}
