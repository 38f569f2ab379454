/*
 * Gives each distinct location one shared IdentityPoint with a sequential ID: getPoint returns a
 * stored point within 1e-6 of the query or creates and stores a new one. Stored points are grouped
 * into square slots of a grid anchored at the lower-left corner of the box given to configure.
 * configure must run before getPoint, since getSlot reads the corner and slot size it sets; reset
 * clears points, IDs and statistics but keeps the grid.
 */
package com.sellenia.geometry.util;

import com.sellenia.geometry.IdentityPoint;
import com.sellenia.geometry.Point;
import com.sellenia.geometry.Rectangle;
import com.sellenia.util.collections.IntPair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Geometric implementation for identifying points. This
 * implementation uses geometric cache for implementation. The
 * cache is divided into slots. Hash map of slots is used for uniquely
 * identifying the slots.
 */
public class GeometricPointIdentifier implements PointIdentifier{

	private int idCounter = 0;
	/**
	 * Slot side is the box width divided by this, so rows follow from the height; a 900 by 1800
	 * box gives 45-wide slots and 40 rows.
	 */
	private final int numberOfSlotsX = 20;
	private double slotSize;
	private Point lowerLeftCorner;
    
    private Map<IntPair, List<IdentityPoint>> slotPointCache = 
        new HashMap<IntPair, List<IdentityPoint>>();
    
    private int totalOperCount = 0;
    private int cacheHitCount = 0;
    
	/**
	 * Configures the slot grid to cover the given bounding box.
	 */
	public void configure(Rectangle boundingBox) {
		this.slotSize = boundingBox.getWidth()/numberOfSlotsX;
		this.lowerLeftCorner = boundingBox.getLowerLeftCorner();
	}

	/**
	 * @see com.sellenia.geometry.util.PointIdentifier#reset()
	 */
	public void reset() {
		this.idCounter = 0;
        slotPointCache.clear();
        totalOperCount = 0;
        cacheHitCount = 0;
	}

	/**
	 * @see com.sellenia.geometry.util.PointIdentifier#getPoint(com.sellenia.geometry.Point)
	 */
	public IdentityPoint getPoint(Point p) {
        totalOperCount++;
        // Only this slot is searched, so two points within 1e-6 of each other on opposite sides of
        // a slot edge get different IdentityPoints.
        IntPair slot = getSlot(p);
        List<IdentityPoint> slotPoints = slotPointCache.get(slot);
        if (slotPoints != null) {
            for (IdentityPoint cachedPoint : slotPoints) {
                double distance = cachedPoint.distance(p);
                if (distance < 1.0e-6) {
                    cacheHitCount++;
                    return cachedPoint;
                }
            }
        } else { // slotPoints == null
            slotPoints = new ArrayList<IdentityPoint>();
            slotPointCache.put(slot, slotPoints);
        }
        // The point was not earlier in the cache
        
        // Create a new point
        IdentityPoint newPoint = new IdentityPoint(p.getX(), p.getY(), p.getZ(), this.reserverNewId());
        slotPoints.add(newPoint);
		return newPoint;
	}
    
    /**
     * Example: corner (100,200), slot size 45, point (190,290) gives deltas of 90 and slot (2,2).
     * The int cast truncates toward zero, so points less than one slot outside the lower or left
     * edge also get index 0.
     */
    private IntPair getSlot (Point p) {
        double deltaX = p.getX()-lowerLeftCorner.getX();
        double deltaY = p.getY()-lowerLeftCorner.getY();
        double slotX = deltaX/slotSize;
        double slotY = deltaY/slotSize;
        return new IntPair((int)(slotX),(int)(slotY));
    }
	
	private int reserverNewId() {
		return idCounter++;
	}
    
    public double getCacheHitRate() {
        // Gives NaN before any getPoint call, since both counts are zero.
        return ((double)cacheHitCount)/totalOperCount;
    }

    public static void main(String[] args) {
        // Looks up 100000 random points five times; after the first pass creates their IDs, later
        // passes should hit, so the hit rate printed is near 0.8.
        int numberOfPoints = 100000;
        Rectangle boundingBox = new Rectangle (new Point (100.0, 200.0), new Point(1000.0, 2000.0));
        GeometricPointIdentifier identifier = new GeometricPointIdentifier();
        identifier.configure (boundingBox);
        Random r = new Random();
        List <Point> pointList = new ArrayList<Point>();
        for (int i = 0 ; i < numberOfPoints ; i++) {
            double x = boundingBox.getLowerLeftCorner().getX() + r.nextDouble()*boundingBox.getWidth();
            double y = boundingBox.getLowerLeftCorner().getY() + r.nextDouble()*boundingBox.getHeight();
            Point p = new Point (x, y);
            pointList.add (p);
        }
        
        Set<IdentityPoint> pointSet = new HashSet<IdentityPoint> ();

        for (int q = 0 ; q < 5 ; q++) {
           for (Point p : pointList) {
               IdentityPoint selectedPoint = identifier.getPoint(p);
               pointSet.add(selectedPoint);
           }
        }
        
        System.err.println ("Number of points in set is "+pointSet.size()+
                " counter:"+identifier.idCounter+" cache hit rate:"+identifier.getCacheHitRate());
        
    }
	
}
