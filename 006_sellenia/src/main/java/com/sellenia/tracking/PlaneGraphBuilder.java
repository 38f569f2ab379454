/*
 * Fills a listenable plane graph with vertices placed at points and with edges joined to two
 * endpoint vertices. It also owns an edge polygon provider built over that same graph, with the
 * given edge info provider and worker queue, at scale 1.0. initializeProvider forwards to the
 * provider's initialize.
 */
package com.sellenia.tracking;

import com.sellenia.activity.WorkerQueue;
import com.sellenia.geometry.Point;
import com.sellenia.plane.EdgeInfoProvider;
import com.sellenia.plane.imp.DefaultEdgePolygonProvider;
import com.sellenia.plane.imp.DefaultListenablePlaneGraph;

public class PlaneGraphBuilder {
    final PlaneOwner owner ;
    DefaultListenablePlaneGraph graph;
    DefaultEdgePolygonProvider polygonProvider ;

    public PlaneGraphBuilder(PlaneOwner owner, long projectId, EdgeInfoProvider infoProvider, WorkerQueue workerQueue){
        this.owner = owner ;
        this.graph = new DefaultListenablePlaneGraph() ;
        this.polygonProvider = new DefaultEdgePolygonProvider(graph, infoProvider, workerQueue) ;
        this.polygonProvider.setScale(1.0d);
    }

    void setVertexPoint(Object vertex, Point point){
        graph.setVertex(vertex, point);
    }

    void connectEdge(Object edge, Object start, Object end, Object userObject){
        // The edge and its user object are registered before both endpoints are connected to it.
        graph.setEdge(edge, userObject);
        graph.connect(start, edge);
        graph.connect(end, edge);
    }

    void initializeProvider(){
        polygonProvider.initialize();
    }
}
