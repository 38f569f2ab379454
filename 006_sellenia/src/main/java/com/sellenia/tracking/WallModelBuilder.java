/*
 * Turns a model service's walls into an edge model held by a PlaneOwner. Every wall link point is
 * first added as a vertex at zero elevation, with its floor id and object recorded by link point
 * id. Materials are indexed by id. Each wall with two distinct link points then becomes an edge on
 * the floor of its first link point, carrying width and attenuation data from its material. Walls
 * whose material is not found are skipped. updateFloors runs once, after all edges are added.
 */
package com.sellenia.tracking;

import com.sellenia.modelservice.LinkPoint;
import com.sellenia.modelservice.Material;
import com.sellenia.modelservice.ModelService;
import com.sellenia.modelservice.Wall;
import com.sellenia.plane.imp.EdgeInfo;
import com.sellenia.positioning.model.location.FloorPoint;
import com.sellenia.util.collections.UniqueObjectLookupTable;

import java.util.Iterator;

import org.apache.log4j.Logger;

public class WallModelBuilder {

    private static Logger logger = Logger.getLogger("com.sellenia.possys");

    /**
     * An instance field, so materials indexed by one buildWallModel call stay in the table for
     * later calls on the same builder.
     */
    UniqueObjectLookupTable materialTable = new UniqueObjectLookupTable();





    /**
     Build an edge model from the link points, materials and walls in a
     model service.
     **/
    public EdgeProviderSource buildWallModel(ModelService modelService, MapGeometry geom) {
        PlaneOwner emp = new PlaneOwner();

        UniqueObjectLookupTable linkPointLookupTable = new UniqueObjectLookupTable();

        Iterator<LinkPoint> i;
        i = modelService.allWallLinkPoints();

        UniqueObjectLookupTable linkPointIndex = new UniqueObjectLookupTable();

        while (i.hasNext()) {
            LinkPoint lp = i.next();
            // Link points become floor points at zero elevation.
            FloorPoint fp = geom.getFloorPoint(lp,0.0);  // zero z-elevation

            emp.addVertex(lp.getId(), fp);
            // Maps the link point id to its floor id, which decides the floor each wall is placed
            // on.
            linkPointIndex.add(lp.getId(), fp.getFloorId());

            // Kept only to print the two link points when a wall spans two floors.
            linkPointLookupTable.add(lp.getId(), lp);
        }

	// Index the materials by id for the wall lookups below.
        Iterator<Material> j = modelService.allMaterials();
        while (j.hasNext()) {
            Material m = j.next();
            materialTable.add(m.getID(), m);
        }

        int counter = 0;
        Iterator<Wall> k = modelService.allWalls();
        while (k.hasNext()) {
            counter++;
            Wall w = k.next();

            // A wall whose two link points are the same is dropped; the message for it is written
            // only when debug logging is enabled.
            if (w.getLinkPoint1ID() != w.getLinkPoint2ID()) {

                long id1 = ((Long) linkPointIndex.getObject(w.getLinkPoint1ID())).longValue();
                long id2 = ((Long) linkPointIndex.getObject(w.getLinkPoint2ID())).longValue();

                // A wall spanning two floors is reported but not skipped; it is still added on the
                // floor of its first link point.
                if (id1 != id2) {
                    System.err.println("** Fatal error @ DefaultWallModelBuilder.build(ModelService,CoordinateSystemManager) : Link point IDs of a wall (wall id=" + w.getID() + ") are not on the same floor!" + " id" + 1 + "=" + id1 + " , id" + 2 + "=" + id2);
                    System.err.println("linkepointid1=" + w.getLinkPoint1ID() + " linkpointid2=" + w.getLinkPoint2ID());
                    LinkPoint lp1 = (LinkPoint) linkPointLookupTable.getObject(w.getLinkPoint1ID());
                    LinkPoint lp2 = (LinkPoint) linkPointLookupTable.getObject(w.getLinkPoint2ID());

                    System.err.println("\tlp1=" + lp1);
                    System.err.println("\tlp2=" + lp2);
                    logger.warn("Fatal error @ DefaultWallModelBuilder.build(ModelService,CoordinateSystemManager) : Wall link point IDs are not on the same floor!" + " id" + 1 + "=" + id1 + " , id" + 2 + "=" + id2);
                }

                Material m = (Material) materialTable.getObject(w.getWallMaterialID());
                if (m == null) {
                    logger.error("Wall " + w.getID() + " refers to unknown material " + w.getWallMaterialID());
                    // A wall with an unknown material is logged and left out of the model.
                    continue;
                }
                EdgeInfo info = new EdgeInfo(w.getID(), w.getWidth(), m.getAttenuationFactor(), w.getWallMaterialID());

                // id1, the floor of the first link point, decides the floor the edge goes on.
                emp.addEdge(id1, w.getID(), w.getLinkPoint1ID(), w.getLinkPoint2ID(), info);

            } else if (logger.isDebugEnabled())
                logger.warn("Internal error: ModelService contains a wall " + "(id=" + w.getID() + ") such that linkpoint IDs 1 and 2 are the same " + "(linkpoint id value = " + w.getLinkPoint1ID() + " => Filtering the wall out");
        }

        // Runs once after every vertex and edge is in place, before the model is handed out as an
        // EdgeProviderSource.
        emp.updateFloors();
        return emp;
    }

}
