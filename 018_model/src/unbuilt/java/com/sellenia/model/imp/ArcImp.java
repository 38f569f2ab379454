/*
 * Models an arc between two plan points, together with the Data entries recorded along it. getP1
 * and getP2 pass the stored endpoints through ProxyTools.getRealObject, while the geometric
 * methods call getPoint on the stored fields directly. Searches over the data list lock the list
 * while they scan. They compare either the distance to a point or the locationOnArc fraction, and
 * the before/after and previous/next lookups share one pair of package-private scans. The forward
 * and backward travel flags reuse the left and right open-side fields, and arcs are ordered by
 * start point, then end point.
 */
package com.sellenia.model.imp;

import com.sellenia.geometry.Edge;
import com.sellenia.geometry.Point;
import com.sellenia.io.ProxyTools;
import com.sellenia.model.Arc;
import com.sellenia.model.Data;
import com.sellenia.model.ModelElementVisitor;
import com.sellenia.model.PlanPoint;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Implementation of the <code>Arc</code> interface.
 * 
 * 
 */
public class ArcImp implements Arc, Comparable {
    /**
     * p1 is the start and p2 the end of the arc; either may hold a proxy, which the getters
     * unwrap.
     */
    private PlanPoint p1;
    private PlanPoint p2;
    /**
     * rightSideOpen also serves as the backward flag and leftSideOpen as the forward flag; see
     * setForward and setBackward.
     */
    private boolean rightSideOpen;
    private boolean leftSideOpen;
    private double width;
    /**
     * Data entries in insertion order; the find methods lock on this list while scanning it.
     */
    private List data = new LinkedList();

    public ArcImp(PlanPoint p1, PlanPoint p2) {
        this.p1 = p1;
        this.p2 = p2;
    }
    
    /**
     * Both endpoints start as null and must be set before any geometric method or compareTo runs,
     * or those calls throw NullPointerException.
     */
    public ArcImp() {
        this(null, null);
    }
    
    public void setP1(PlanPoint p) {
        p1 = p;
    }
    
    public PlanPoint getP1() {
        return (PlanPoint) ProxyTools.getRealObject(p1);
    }
    
    public void setP2(PlanPoint p) {
        p2 = p;
    }
    
    public PlanPoint getP2() {
        return (PlanPoint) ProxyTools.getRealObject(p2);
    }

    public void setRightSideOpen(boolean rightSideOpen) {
        this.rightSideOpen = rightSideOpen;
    }
    
    public boolean isRightSideOpen() {
        return rightSideOpen;
    }
    
    public void setLeftSideOpen(boolean leftSideOpen) {
        this.leftSideOpen = leftSideOpen;
    }
    
    public boolean isLeftSideOpen() {
        return leftSideOpen;
    }
    
    public boolean isLink() {
        return false;
    }
    
    public double getWidth() {
        return width;
    }

    public double getLength() {
        return p1.getPoint().distance(p2.getPoint());
    }

    /**
     * pos is a fraction of the arc: the vector from p1 to p2 is scaled by pos and added to a copy
     * of p1's point, so p1 at (0,0), p2 at (4,0) and pos 0.25 give (1,0); values outside 0..1 land
     * beyond the ends.
     */
    public Point getPoint(double pos) {
        Point vec = getVector();
        vec.multiply(pos);
        Point point = new Point(p1.getPoint());
        point.add(vec);
        return point;
    }

    public Point getNearestPoint(Point pos) {
        return Edge.nearestPoint(pos, p1.getPoint(), p2.getPoint());
    }

    public Point getVector() {
        return new Point(p1.getPoint()).getVectorTo(p2.getPoint());
    }

    public int getDataCount() {
        return data.size();
    }
    
    /**
     * minDist starts at 0.0, so the nearest == null test is what accepts the first entry. Because
     * the comparison is strict, ties keep the earlier entry, and an empty list yields null.
     */
    public Data findNearestData(Point pos) {
        Data nearest = null;
        double minDist = 0.0;
        synchronized (data) {
            Iterator iter = data.iterator();
            while (iter.hasNext()) {
                Data d = (Data)iter.next();
                double dist = d.getPosition().distance(pos);
                if (dist < minDist || nearest == null) {
                    nearest = d;
                    minDist = dist;
                }
            }
        }
        return nearest;
    }

    /**
     * The smallest locationOnArc wins; ties keep the first entry in list order, and an empty list
     * yields null.
     */
    public Data findFirstData() {
        Data first = null;
        synchronized (data) {
            Iterator iter = data.iterator();
            while (iter.hasNext()) {
                Data d = (Data)iter.next();
                if (first == null || d.getLocationOnArc() < first.getLocationOnArc()) {
                    first = d;
                }
            }
        }
        return first;
    }

    /**
     * The largest locationOnArc wins; ties keep the first entry in list order, and an empty list
     * yields null.
     */
    public Data findLastData() {
        Data last = null;
        synchronized (data) {
            Iterator iter = data.iterator();
            while (iter.hasNext()) {
                Data d = (Data)iter.next();
                if (last == null || d.getLocationOnArc() > last.getLocationOnArc()) {
                    last = d;
                }
            }
        }
        return last;
    }

    /**
     * Finds the entry with the largest locationOnArc not above posOnArc, skipping ignored by
     * identity. For entries at 0.2, 0.5 and 0.8 with posOnArc 0.6, the distances are 0.4, 0.1 and
     * -0.2, so the 0.5 entry wins; an entry exactly at posOnArc has distance 0 and is accepted.
     */
    Data findDataBefore(double posOnArc, Data ignored) {
        Data nearest = null;
        double minDist = 0.0;
        synchronized (data) {
            Iterator iter = data.iterator();
            while (iter.hasNext()) {
                Data d = (Data)iter.next();

                if (d == ignored) {
                    continue;
                }

                double dist = posOnArc - d.getLocationOnArc();
                if (dist >= 0 && (dist < minDist || nearest == null)) {
                    nearest = d;
                    minDist = dist;
                }
            }
        }
        return nearest;
    }

    /**
     * Mirrors findDataBefore: picks the smallest locationOnArc at or above posOnArc, with entries
     * at distance 0 accepted.
     */
    Data findDataAfter(double posOnArc, Data ignored) {
        Data nearest = null;
        double minDist = 0.0;
        synchronized (data) {
            Iterator iter = data.iterator();
            while (iter.hasNext()) {
                Data d = (Data)iter.next();

                if (d == ignored) {
                    continue;
                }

                double dist = d.getLocationOnArc() - posOnArc;
                if (dist >= 0 && (dist < minDist || nearest == null)) {
                    nearest = d;
                    minDist = dist;
                }
            }
        }
        return nearest;
    }

    /**
     * Passing null as ignored means no entry is skipped.
     */
    public Data findDataBefore(double posOnArc) {
        return findDataBefore(posOnArc, null);
    }

    public Data findDataAfter(double posOnArc) {
        return findDataAfter(posOnArc, null);
    }

    /**
     * Only data itself is excluded, by identity; another entry at the same location has distance 0
     * and is returned as the previous one.
     */
    public Data findPreviousData(Data data) {
        return findDataBefore(data.getLocationOnArc(), data);
    }

    /**
     * Follows the same tie rule as findPreviousData: an entry that shares data's location is
     * returned as the next one.
     */
    public Data findNextData(Data data) {
        return findDataAfter(data.getLocationOnArc(), data);
    }
    
    /**
     * Reuses the nearest existing entry when it lies within epsilon of pos, so with epsilon 0.5 an
     * entry 0.3 away comes back unchanged; otherwise a new entry is created and appended.
     */
    public Data createData(Point pos, double epsilon) {
        Data d = findNearestData(pos);
        if (d == null || d.getPosition().distance(pos) > epsilon) {
            d = new DataImp();
            // The arc must be linked before setPosition, which reads this arc's endpoints to
            // compute the location.
            d.setArc(this);
            d.setPosition(pos, 0, epsilon);
    	    data.add(d);
        }
        return d;
    }

    public void addData(Data d) {
        data.add(d);
    }

    public void removeData(Data d) {
        data.remove(d);
    }

    /**
     * Each entry drops its calibration data before the list is emptied; for DataImp entries this
     * also removes them from their calibration sessions.
     */
    public void clearData() {
        for (Iterator iter = data.iterator(); iter.hasNext();) {
            Data d = (Data) iter.next();
            d.removeCalibrationData();
        }
        data.clear();
    }

    /**
     * Returns the list's own iterator without locking, so removing through it changes this arc's
     * data.
     */
    public Iterator dataIterator() {
        return data.iterator();
    }

    public boolean containsData() {
        return (data.size() > 0);
    }
    
    public void accept(ModelElementVisitor v) {
        v.visit(this);
    }
    
    public String toString() {
        return "p1 = " + p1 + ", p2 = " + p2;
    }

    /**
     * Compares p1's point first and p2's point only on a tie; obj must be an Arc, or the cast
     * throws ClassCastException.
     */
    public int compareTo(Object obj) {
        Arc arc = (Arc) obj;
        Point a1 = p1.getPoint();
        Point b1 = arc.getP1().getPoint();
        int order = a1.compareTo(b1);
        if (order != 0) {
            return order;
        }
        Point a2 = p2.getPoint();
        Point b2 = arc.getP2().getPoint();
        return a2.compareTo(b2);
    }

	/**
	 * The direction setters write the same fields as setLeftSideOpen and setRightSideOpen, so
	 * either pair changes both views.
	 */
	public void setForward(boolean forward) {
		setLeftSideOpen(forward);
	}

	public boolean isForward() {
		return isLeftSideOpen();
	}

	public void setBackward(boolean backward) {
		setRightSideOpen(backward);
	}

	public boolean isBackward() {
		return isRightSideOpen();
	}

	/**
	 * An arc is one-way when exactly one direction is open; two-way covers both open and both
	 * closed, so isOneWay and isTwoWay always disagree.
	 */
	public boolean isOneWay() {
		return isForward() != isBackward();
	}

	public boolean isTwoWay() {
		return isForward() == isBackward();
	}
}
