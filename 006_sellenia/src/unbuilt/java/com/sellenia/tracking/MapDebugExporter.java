/*
 * Dumps a ParticleStore's map as text to named streams from a PrintStreamPool: for each entry,
 * exportAll writes its polygons and then one edge per neighbor. Each point is a line of x, a tab
 * and the negated y, and blank lines separate blocks.
 */
package com.sellenia.tracking;

import com.sellenia.modelservice.Point;
import com.sellenia.util.text.PrintStreamPool;

import java.io.PrintStream;

public class MapDebugExporter {

    public static void exportAll(ParticleStore pf, PrintStreamPool streamPool) {
        for (int i = 0; i < pf.getSize(); i++) {
            PointData mpData = pf.getPool(i);
            exportPolygon(mpData, streamPool);
            CellAxis[] mappedNeighbors = mpData.getNeighbors();
            for (int m = 0; m < mappedNeighbors.length; m++) {
                exportMapEdge(mpData, mappedNeighbors[m].target, streamPool);
            }
        }
    }
    
    public static void exportMapEdge(PointData mpData1, PointData mpData2, PrintStreamPool streamPool) {
        TypedMapPoint mp1 = mpData1.getCoordinate();
        TypedMapPoint mp2 = mpData2.getCoordinate();
        
        if (mp1.type != mp2.type) {
            return;
        }

        // Rank sets the direction tag: for type 2 with ranks 1 and 3 the stream is "map2f", while
        // equal ranks give 'b'.
        char edgeType = mpData1.getRank() < mpData2.getRank() ? 'f' : 'b';
        
        PrintStream ps = streamPool.getOutput("map" + mp1.type + edgeType);
        // A point with NaN in x or y is left out, but the two blank lines are still written.
        if(!Double.isNaN(mp1.getX())) {
            if (!Double.isNaN(mp1.getY()))
                ps.println(mp1.getX() + "\t" + -mp1.getY());
        }
        if(!Double.isNaN(mp2.getX())) {
            if (!Double.isNaN(mp2.getY()))
                ps.println(mp2.getX() + "\t" + -mp2.getY());
        }
        // Two empty lines end each edge's line segment
        ps.println();
        ps.println();
    }
    
    public static void exportPolygon(PointData mpData, PrintStreamPool streamPool) {
        
        TypedMapPoint mp = mpData.getCoordinate();
        
        PrintStream ps = streamPool.getOutput("poly" + mp.type);
        Point[][] contexts = mpData.getPolygons();
        long[] contextIDs = mpData.getIds();
        ps.println("# long mapID=" + mpData.getCoordinate().getMapId());
        if(contexts != null) {
            for(int j=0;j<contexts.length;j++) {
                Point[] context = contexts[j];
                // Null polygons and those with fewer than three points write only the entry's own
                // coordinate, with no NaN check and no blank line after it.
                if(context != null && context.length > 2) {
                    PrintStream ps2 = streamPool.getOutput("context" + mp.getMapId());
                    // Running z to length inclusive wraps index back to 0, so a three-point
                    // polygon writes points 0, 1, 2, 0 and closes the ring.
                    for(int z=0;z<=context.length;z++) {
                        int index = z % context.length;
                        if(!Double.isNaN(context[index].getX())) {
                            if(!Double.isNaN(context[index].getY()))
                                ps.println(context[index].getX() + "\t" + -context[index].getY());
                        }
                        // Only an entry with exactly one id, and that id non-negative, sends its
                        // coordinate and id to the "context" stream for its map id.
                        if(contextIDs.length == 1 && contextIDs[0] >= 0) {
                            ps2.println("" + mpData.getCoordinate().getX() + " -" +
                            mpData.getCoordinate().getY() + " " + contextIDs[0]);
                        }
                    }
                    ps.println();
                    
                } else
                    ps.println(mp.getX() + "\t" + -mp.getY());
            }
        }
    }
}
