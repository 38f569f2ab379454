/*
 * Static helpers that turn model-service points into geometry points and measure straight-line
 * distance between two map points.
 */
package com.sellenia.tracking;

import com.sellenia.geometry.Point;
import com.sellenia.modelservice.MapPoint;

public class GeometryUtil {
    public static Point toGeometryPoint(com.sellenia.modelservice.Point aPoint) {
    	if(aPoint == null){
    		return null;
    	}
        return new Point(aPoint.getX(), aPoint.getY());
    }
    
    /** distance in same map */
    public static double mapDistance(MapPoint p1, MapPoint p2) {
    	// Points on different maps share no coordinate frame, so NaN is returned instead of a
    	// distance.
    	if(p1.getMapId() != p2.getMapId()) {
    		return Double.NaN;
    	}
    	double dx = p1.getX() - p2.getX();
    	double dy = p1.getY() - p2.getY();
    	
    	// Euclidean distance, for example (0,0) to (3,4) gives 5.
    	return Math.sqrt(dx*dx + dy*dy);
    }

}
