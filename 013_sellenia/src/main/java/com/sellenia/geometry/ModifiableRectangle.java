/*
 * Grows an axis-aligned bounding box one point at a time. A null lower-left corner marks a box
 * that has no points yet. getRectangle turns the current bounds into a Rectangle.
 */
package com.sellenia.geometry;

public class ModifiableRectangle {

    private Point lowerLeft  = new Point();
    private Point upperRight = new Point();

    public ModifiableRectangle() {
        // A null lower-left corner means empty; the first update then sets both corners to that
        // point.
        lowerLeft = null;
    }

    public ModifiableRectangle(ModifiableRectangle src) {
	this.lowerLeft  = src.lowerLeft;
	this.upperRight = src.upperRight;
    }

    public ModifiableRectangle(Rectangle src) {
	this.lowerLeft  = src.getLowerLeftCorner();
	this.upperRight = src.getUpperRightCorner();
    }

    public ModifiableRectangle(Point p1, Point p2) {
	lowerLeft = null;
	update(p1);
	update(p2);
    }

    public final void update(Point pos) {
	if (lowerLeft == null) {
	    lowerLeft  = new Point(pos);
	    upperRight = new Point(pos);
	} else {
	    // Corners only widen. For example, updating with (1,5) and then (3,2) gives lower-left
	    // (1,2) and upper-right (3,5).
	    lowerLeft = new Point(
		Math.min(lowerLeft.getX(),pos.getX()), 
		Math.min(lowerLeft.getY(),pos.getY()),
		Math.min(lowerLeft.getZ(),pos.getZ())
	    );
	    upperRight = new Point(
		Math.max(upperRight.getX(),pos.getX()), 
		Math.max(upperRight.getY(),pos.getY()),
		Math.max(upperRight.getZ(),pos.getZ())
	    );
	}
    }

    public final void expand(double margin) {
	// The two-argument Point constructor sets z to 0 on both corners, and at least one update must
	// come first.
	lowerLeft  = new Point(lowerLeft.getX()-margin,lowerLeft.getY()-margin);
	upperRight = new Point(upperRight.getX()+margin,upperRight.getY()+margin);
    }

    public Rectangle getRectangle() {
	return new Rectangle(lowerLeft,upperRight);
    }

    public final double getWidth() {
        // An empty box reports zero width, and getHeight does the same.
        return lowerLeft != null ? upperRight.getX() - lowerLeft.getX() : 0;
    }

    public final double getHeight() {
        return lowerLeft != null ? upperRight.getY() - lowerLeft.getY() : 0;
    }
}
