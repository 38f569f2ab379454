/*
 * Axis-aligned box held as a normalized lower-left and upper-right corner, offering size, center,
 * containment, overlap and polygon conversion. Corner ordering is fixed once in the main
 * constructor, so every other method can assume lowerLeft holds the minimum of each coordinate.
 */
package com.sellenia.geometry;

import static java.lang.Math.max;
import static java.lang.Math.min;

public class Rectangle {
	private final Point lowerLeft;
	private final Point upperRight;

	/**
	 * Each coordinate is sorted independently, so the corners may be passed in any order: (5,1)
	 * and (2,4) become (2,1) and (5,4).
	 */
	public Rectangle(Point lowerLeft, Point upperRight) {
		this.lowerLeft = new Point(min(lowerLeft.getX(), upperRight.getX()),
				                   min(lowerLeft.getY(), upperRight.getY()),
				                   min(lowerLeft.getZ(), upperRight.getZ()));
		this.upperRight = new Point(max(lowerLeft.getX(), upperRight.getX()),
								   max(lowerLeft.getY(), upperRight.getY()),
				                   max(lowerLeft.getZ(), upperRight.getZ()));
	}
	
	public Rectangle(Rectangle boundaries){
	    this(new Point(boundaries.getLowerLeftCorner()), new Point(boundaries.getUpperRightCorner()));
	}

	public final Point getLowerLeftCorner() {
		return lowerLeft;
	}

	public final Point getUpperRightCorner() {
		return upperRight;
	}

	public final double getWidth() {
		return (lowerLeft != null) ? upperRight.getX() - lowerLeft.getX() : 0;
	}

	public final double getHeight() {
		return (lowerLeft != null) ? upperRight.getY() - lowerLeft.getY() : 0;
	}
	
	public final double getArea() {
	    return (getWidth()*getHeight());
	}

	public final boolean isValid() {
		return lowerLeft != null && upperRight != null;
	}

	public final Point getMiddlePoint() {
		return (isValid())
				? new Point((lowerLeft.getX() + upperRight.getX()) / 2,
						    (lowerLeft.getY() + upperRight.getY()) / 2,
						    (lowerLeft.getZ() + upperRight.getZ()) / 2)
				: null;
	}

	public final double getDiagonal() {
		return (isValid()) ?
				lowerLeft.distance(upperRight)
					: 0;
	}
	
	public final String toString(){
		return "["+lowerLeft+","+upperRight+"]";
	}
	
	/**
	 * Grows the box by tolerance on each side in x and y only, since the new corners use the
	 * two-argument Point constructor. A negative tolerance shrinks it, and one beyond half the
	 * width swaps the corners, which the constructor re-sorts: width 2 with tolerance -3 gives
	 * width 4.
	 */
	public final Rectangle expandMe(double tolerance){
	    
	    Point loTol = new Point(lowerLeft.getX()-tolerance,lowerLeft.getY()-tolerance);
	    Point hiTol = new Point(upperRight.getX()+tolerance,upperRight.getY()+tolerance);
	    
	    Rectangle newRectangle = new Rectangle(loTol,hiTol);
	    return newRectangle;
	}
	
	/**
	 * Bounds are inclusive and z is ignored, so points on an edge count as inside.
	 */
	public final boolean includes(Point pos){
		
	    return (
	            pos.getX() >= lowerLeft.getX() &&
	            pos.getX() <= upperRight.getX() &&
	            pos.getY() >= lowerLeft.getY() &&
	            pos.getY() <= upperRight.getY());
	}
	
	/**
	 * Corners are added lower-left, upper-left, upper-right, lower-right, and the polygon is read
	 * out only after complete() is called.
	 */
	public final Polygon toPolygon(){
	    ModifiablePolygon p = new ModifiablePolygon();
	    
	    Point upperLeft = new Point(lowerLeft.getX(),upperRight.getY());
	    Point lowerRight = new Point(upperRight.getX(),lowerLeft.getY());
	    
	    p.addPoint(lowerLeft);
	    p.addPoint(upperLeft);
	    
	    p.addPoint(upperRight);
	    p.addPoint(lowerRight);
	    
	    p.complete();

	    return p.getPolygon();
	}
	
	
    public boolean overlaps( Rectangle r )
    {
      double minx = lowerLeft.getX();
      double maxx = upperRight.getX();
      double miny = lowerLeft.getY();
      double maxy = upperRight.getY();
      double minx2 = r.lowerLeft.getX();
      double maxx2 = r.upperRight.getX();
      double miny2 = r.lowerLeft.getY();
      double maxy2 = r.upperRight.getY();

      // Separating-axis test with strict comparisons, so boxes that only touch count as
      // overlapping; for example, x ranges [0,2] and [2,4] pass both x checks. z is ignored.
      if ( minx  > maxx2 || maxx < minx2 || miny > maxy2 || maxy < miny2 )
        return false;

      return true;
    }
	
}
