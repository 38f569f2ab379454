/*
 * An IdentityPoint with a mutable colored flag. The flag starts false unless the four-argument
 * constructor sets it, and color and uncolor switch it.
 */
package com.sellenia.geometry;

public class ColoredPoint extends IdentityPoint {
	boolean isColored;

	public ColoredPoint(double x,double y) {
		super(x,y);
	}

	public ColoredPoint(Point pos) {
		super(pos);
		isColored = false;
	}

	public ColoredPoint(Point pos,int id) {
		super(pos,id);
		isColored = false;
	}

	public ColoredPoint(double x,double y,boolean isColored) {
		super(x,y);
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
