/*
 * An Edge that sorts by the smallest x among its endpoints and then by the smallest y. Equality
 * and hashing ignore direction, so an edge equals its reverse.
 */
package com.sellenia.geometry;

public class ComparableEdge extends Edge implements Comparable<ComparableEdge> {
	public ComparableEdge(Point c1,Point c2) {
		super(c1,c2);
	}

	/**
	 * When both x values tie, the end point is returned.
	 */
	public final Point getMinXPoint() {
		if (getBegin().getX() < getEnd().getX()) {
			return getBegin();
		} else {
			return getEnd();
		}
	}

	public final Point getMinYPoint() {
		if (getBegin().getY() < getEnd().getY()) {
			return getBegin();
		} else {
			return getEnd();
		}
	}

	public final Point getMaxXPoint() {
		if (getBegin().getX() > getEnd().getX()) {
			return getBegin();
		} else {
			return getEnd();
		}
	}

	public final Point getMaxYPoint() {
		if (getBegin().getY() > getEnd().getY()) {
			return getBegin();
		} else {
			return getEnd();
		}
	}


	public final int hashCode() {
		// Each exponent sums the begin and end coordinates, so swapping endpoints gives the same
		// hash, as equals requires for reversed edges.
		return (int)(Math.pow(2,getBegin().getX()+getEnd().getX())*Math.pow(3,getBegin().getY()+getEnd().getY()));
	}

	public final boolean equals(Object o) {
		if (o == null) {
			return false;
		}
		if (!(o instanceof Edge)) {
			return false;
		}
		Edge e = (Edge) o;
		// True when endpoints match in order or with begin and end swapped; z is not compared.
		if ( (getBegin().getX() == e.getBegin().getX()) && 
				(getBegin().getY() == e.getBegin().getY()) &&
				(getEnd().getX() == e.getEnd().getX()) &&
				(getEnd().getY() == e.getEnd().getY()) ||

				(getEnd().getX() == e.getBegin().getX()) && 
				(getEnd().getY() == e.getBegin().getY()) &&
				(getBegin().getX() == e.getEnd().getX()) &&
				(getBegin().getY() == e.getEnd().getY()) ) {
			return true;
		}
		return false;
	}

	public final int compareTo(ComparableEdge e) {
		if (getMinXPoint().getX() < e.getMinXPoint().getX()) {
			return -1;
		} else if (getMinXPoint().getX() >  e.getMinXPoint().getX()) {
			return 1;
		}

		// getMinYPoint may be the other endpoint than getMinXPoint, and distinct edges that share
		// both minima compare as 0.
		if (getMinYPoint().getY() < e.getMinYPoint().getY()) {
			return -1;
		} else if (getMinYPoint().getY() > e.getMinYPoint().getY()) {
			return 1;
		}

		return 0;
	}
}
