package com.sellenia.sitesurvey.ui.survey;

import com.sellenia.commons.functors.GatherOperation;
import com.sellenia.sitesurvey.model.survey.route.RouteEdge;
import com.sellenia.survey.model.map.Position;

/**
 * Returns the nearer of two given survey route edges to a given position.
 */
public class NearestRouteEdgeGatherOperation implements GatherOperation<RouteEdge,RouteEdge> {

    private final Position position;
    
    public NearestRouteEdgeGatherOperation(Position position) {
        this.position = position;
    }
    
    /**
     * Order matters: a between-maps edge yields to the other edge, then an edge lacking both
     * points on the position's map loses, and only then does distance decide.
     */
    public RouteEdge perform(RouteEdge firstEdge, RouteEdge nextEdge) {
        // If either edge is between two maps, keep the other edge.
        if (firstEdge.isBetweenMaps()) {
            return nextEdge;
        }
        if (nextEdge.isBetweenMaps()) {
            return firstEdge;
        }

        // Prefer edges whose both route points are on the position's map.
        if (!nextEdge.hasBothRoutePointsOnMap(position.getMap())) {
            return firstEdge;
        }
        if (!firstEdge.hasBothRoutePointsOnMap(position.getMap())) {
            return nextEdge;
        }
        
        if (firstEdge.isCloserToPosition(position, nextEdge)) {
            return firstEdge;
            
        } 
        return nextEdge;
    }

}
