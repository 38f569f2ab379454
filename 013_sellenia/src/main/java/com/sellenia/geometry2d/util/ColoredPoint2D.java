/*
 * Adds a mutable colored flag, switched by color and uncolor, to a point built through
 * IdentityPoint2D.
 */
package com.sellenia.geometry2d.util;

import com.sellenia.geometry2d.Point2D;

public class ColoredPoint2D extends IdentityPoint2D {
    
    boolean isColored;
    
    /**
     * Leaves isColored at its default false, the same value the Point2D constructors set
     * explicitly.
     */
    public ColoredPoint2D(double x, double y) {
        super(x, y);
    }
    
    public ColoredPoint2D(Point2D p)
    {
    	super(p);
    	isColored = false;
    }
    
    public ColoredPoint2D(Point2D p, int id)
    {
    	super(p, id);
    	isColored = false;
    }
    
    public ColoredPoint2D(double x, double y, boolean isColored) {
        super(x, y);
        this.isColored = isColored;
    }
    
    public boolean isColored() {
        return isColored;
    }
    
    public void color() {
        isColored = true;
    }
    
    public void uncolor() {
        isColored = false;
    }
}
