/*
 * Sorts vertices and edges onto per-floor graph builders. addVertex records each vertex's floor
 * and places its 3D point on that floor's builder. addEdge connects an edge on a builder only when
 * both end vertices are already known and share a floor, so vertices must be added before their
 * edges. Edge info goes to one provider shared by all floors, and updateFloors asks every floor
 * builder created so far to initialize its provider.
 */
package com.sellenia.tracking;

import com.sellenia.activity.InstantWorkerQueue;
import com.sellenia.activity.WorkerQueue;
import com.sellenia.geometry.Point;
import com.sellenia.plane.EdgeInfoProvider;
import com.sellenia.plane.EdgePolygonProvider;
import com.sellenia.plane.imp.DefaultEdgeInfoProvider;
import com.sellenia.plane.imp.EdgeInfo;
import com.sellenia.positioning.model.location.FloorPoint;
import com.sellenia.util.collections.ExpandingMap;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;

public class PlaneOwner implements EdgeProviderSource {
	private static Logger log = Logger.getLogger("com.sellenia.possys");

	final DefaultEdgeInfoProvider edgeInfoProvider = new DefaultEdgeInfoProvider();
	
    HashMap vertexFloors = new HashMap();

    HashMap objectFloors = new HashMap();
    
	WorkerQueue workerQueue = new InstantWorkerQueue();

    /**
     * Results of get are used without a null check, so this map is relied on to supply a builder
     * for any floor that is asked for.
     */
    Map floorModels = new ExpandingMap(new PlaneGraphBuilderFactory(this));
    
	public void updateFloors()
	{
		for (Iterator iter = floorModels.entrySet().iterator(); iter.hasNext();)
		{
			Map.Entry elem = (Map.Entry) iter.next();
			((PlaneGraphBuilder) elem.getValue()).initializeProvider();
		}
	}

	public void addEdge(long defaultFloor, Object uid, Object from, Object to, EdgeInfo info)
	{
		// Edge info is registered before the floor checks, so it stays in the shared provider even
		// when the edge is ignored below.
		edgeInfoProvider.addEdge(info);

		Long floor1 = (Long) vertexFloors.get(from);
		Long floor2 = (Long) vertexFloors.get(to);

		
		if(floor1 != null && floor2 != null)
		{
			if(floor1.longValue() == floor2.longValue())
			{
				PlaneGraphBuilder model = (PlaneGraphBuilder) floorModels.get(floor1);
				model.connectEdge(uid, from, to, info.getEdgeType());
				
				// Stores the floor under the edge's own uid, apart from the vertex floors.
				objectFloors.put(uid, floor1);
			}else
			{
				// Both warnings are written only when debug logging is enabled, even though they
				// log at warn level.
				if(log.isDebugEnabled())
				{
					log.warn("Internal error @ DefaultWallModel.addEdge(Object,Object,Object) : Vertex IDs of an edge are not on the same floor => ignoring it..");
				}
			}
		}else
		{
			if(log.isDebugEnabled())
			{
				log.warn("Internal error @ DefaultWallModel.addEdge(Object,Object,Object) : Vertex ID is not associated to any floor => ignoring it..");
			}
		}
	}

	public void addVertex(Object uid, FloorPoint location)
	{
		vertexFloors.put(uid, location.getFloorId());
		
		PlaneGraphBuilder model = (PlaneGraphBuilder) floorModels.get(location.getFloorId());
		model.setVertexPoint(uid, new Point(location.getX(), location.getY(), location.getHeight()));
	}
		
	@Override
	public EdgePolygonProvider getPolygonProvider(long floor)
	{
		return ((PlaneGraphBuilder) floorModels.get(floor)).polygonProvider;
	}
	
	@Override
	public EdgeInfoProvider getInfoProvider()
	{
		return edgeInfoProvider;
	}
}
