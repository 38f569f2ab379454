/*
 * Hands out ColoredPoints numbered by a per-factory counter that starts at 0, so IDs from one
 * factory run 0, 1, 2… until reset restarts the count and increments resetCount. Every
 * construction also takes a serial number from a static counter guarded by a shared lock. The ID
 * counter itself is not synchronized.
 */
package com.sellenia.geometry.util;

import com.sellenia.geometry.ColoredPoint;
import com.sellenia.geometry.Point;

public class IdentityPointFactory {
    private final static Object mutex = new Object();
    public static int instanceCount = 0;
    public int myInstanceID = 0;
    private int idCount = 0;
    private int resetCount = 0; 
    public static IdentityPointFactory DEFAULT_IDENTITY_POINT_FACTORY = new IdentityPointFactory();
    
    public IdentityPointFactory() {
        synchronized(mutex) {
            myInstanceID = instanceCount++;
        }
    }
    
    public void reset() {
        idCount = 0;
        resetCount++;
    }
    
	public ColoredPoint createColoredPoint(double x, double y) {
		return createColoredPoint(new Point(x, y));
	}
	
    public ColoredPoint createColoredPoint(Point p) { 
        return new ColoredPoint(p, idCount++); 
    }
    
    public int getIDCount() {
        return idCount;
    }
    
    public int getResetCount() {
        return resetCount;
    }
}
