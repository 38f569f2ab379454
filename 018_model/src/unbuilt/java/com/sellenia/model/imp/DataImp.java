/*
 * Records a position near an arc, together with the calibration data and observations gathered
 * there. setPosition projects the point onto the arc and stores where it falls as a fraction from
 * P1. ArcImp sorts and searches entries by that fraction. Calibration data are grouped by session:
 * adding data for a session already present merges into that entry. Removal runs through a filter
 * that also detaches each removed entry from its session, and getCombinedCalibrationData merges
 * every entry into a new object.
 */
package com.sellenia.model.imp;

import com.sellenia.data.CalibrationData;
import com.sellenia.data.CalibrationSession;
import com.sellenia.geometry.Edge;
import com.sellenia.geometry.Point;
import com.sellenia.io.ProxyTools;
import com.sellenia.model.Arc;
import com.sellenia.model.Data;
import com.sellenia.model.ModelElementVisitor;
import com.sellenia.util.filter.Filter;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * The <code>DataImp</code> class represents a location where calibration data
 * is available relative to an arc in a plan.
 * 
 * 
 */
public class DataImp implements Data {
    private Arc arc;
    /**
     * Stored by reference as passed to setPosition; only the constructors take a copy.
     */
    private Point position;
    /**
     * A fraction along the arc, from P1 (0.0) to P2 (1.0); the epsilon variant of setPosition
     * snaps it to exactly these ends.
     */
    private double locationOnArc;
    /**
     * Reset to 0 whenever the epsilon variant of setPosition snaps to an end; otherwise it holds
     * the caller's value.
     */
    private int side;
    private List calibrations = new LinkedList();
    private List observations = new LinkedList();

    public DataImp() {
        position = new Point(0.0, 0.0);
    }
    
    public DataImp(Point pos) {
        position = new Point(pos);
    }
    
    /**
     * Copies the position and both lists, but the arc and the CalibrationData and observation
     * elements are shared with the source.
     */
    public DataImp(DataImp data) {
        position = new Point(data.position);
        arc = data.arc;
        locationOnArc = data.locationOnArc;
        side = data.side;
        calibrations = new LinkedList(data.calibrations);
        observations = new LinkedList(data.observations);
    }

    public void setArc(Arc arc) {
        this.arc = arc;
    }
    
    public Arc getArc() {
        return arc;
    }
    
    public void setPosition(Point p) {
        position = p;
    }
    
    /**
     * Requires arc to be set. The location is the length from P1 to the nearest point on the arc
     * divided by the arc length, so p at (3,5) on an arc from (0,0) to (10,0) has nearest point
     * (3,0) and location 0.3.
     */
    public void setPosition(Point p, int side) {
        position = p;
        Point p1 = arc.getP1().getPoint();
        Point p2 = arc.getP2().getPoint();
        Point nearestPoint = Edge.nearestPoint(p,p1,p2);
    
        Point tmp = new Point(p1);
        // After these two calls, tmp holds nearestPoint minus p1, the offset from P1 along the
        // arc.
        tmp.multiply(-1.0);tmp.add(nearestPoint);
        Point p1_nearestPoint = tmp;
    
        tmp = new Point(p1);
        tmp.multiply(-1.0);tmp.add(p2);
        Point p1_p2 = tmp;
    
        locationOnArc = p1_nearestPoint.getLength()/ p1_p2.getLength();

        this.side = side;
    }

    /**
     * Uses the same projection as the two-argument version, but a nearest point within epsilon of
     * either end snaps to 0.0 or 1.0 and forces side to 0; P1 is tested first. For example, with
     * epsilon 0.5 a projection 0.3 from P1 gives 0.0.
     */
    public void setPosition(Point p, int side, double epsilon) {
        position = p;
        Point p1 = new Point(arc.getP1().getPoint());
        Point p2 = new Point(arc.getP2().getPoint());
        Point nearestPoint = Edge.nearestPoint(p,p1,p2);
        
        if (nearestPoint.distance(p1)<epsilon) {
            this.side = 0;
            locationOnArc = 0.0;
        }
        else if (nearestPoint.distance(p2)<epsilon) {
            this.side = 0;
            locationOnArc = 1.0;
        }
        else {
            p.distance(nearestPoint);
            this.side = side;
        
            Point tmp = new Point(p1);
            tmp.multiply(-1.0);tmp.add(nearestPoint);
            Point p1_nearestPoint = tmp;
        
            tmp = new Point(p1);
            tmp.multiply(-1.0);tmp.add(p2);
            Point p1_p2 = tmp;
        
            locationOnArc = p1_nearestPoint.getLength()/ p1_p2.getLength();
        }
    }

    public Point getPosition() {
        return position;
    }

    /**
     * Recomputes the point from the current arc and locationOnArc, so it differs from getPosition
     * when the original point lay off the arc.
     */
    public Point getPositionOnArc() {
        return (new Edge(arc.getP1().getPoint(), arc.getP2().getPoint()))
            .getPoint(locationOnArc);
    }

    public double getLocationOnArc() {
        return locationOnArc;
    }

    public void setLocationOnArc(double l) {
        locationOnArc = l;
    }

    public void setSide(int side) {
        this.side = side;
    }
    
    public int getSide() {
        return side;
    }

    /**
     * Appends and keeps duplicates; getObservations returns this same live list.
     */
    public void addObservations(List obsList) {
        observations.addAll(obsList);
    }

    public List getObservations() {
    	return observations;
    }    

    /**
     * Stores calData itself rather than a copy, unlike addCalibrationData, after dropping all
     * existing entries.
     */
    public void setCalibrationData(CalibrationData calData) {
        calibrations.clear();
        calibrations.add(calData);
    }
    
    /**
     * Merges by session identity: if an entry for the same session exists, data is added into it;
     * otherwise a copy of data is appended, so this method does not store the caller's object.
     */
    public void addCalibrationData(CalibrationData data) {
        Iterator iter = calibrations.iterator();
        boolean added = false;
        while (iter.hasNext()) {
            CalibrationData d = (CalibrationData) iter.next();
            if (d.getSession() == data.getSession()) {
                d.add(data);
                added = true;
                break;
            }
        }
        if (!added) {
            calibrations.add(new CalibrationData(data));
        }
    }
    
    /**
     * Feeds every calibration entry of d through addCalibrationData, so entries for sessions
     * already present merge instead of duplicating.
     */
    public void addData(Data d) {
        for (Iterator iter = d.calibrationDataIterator(); iter.hasNext(); ) {
            CalibrationData cd = (CalibrationData) iter.next();
            addCalibrationData(cd);	
        }
    }

    public List getCalibrationDataList() {
        return calibrations;
    }
    
    public Iterator calibrationDataIterator() {
        return calibrations.iterator();
    }
    
    public int getCalibrationDataNumber() {
        return calibrations.size();
    }
    
    /**
     * Counts entries whose session is the given object by identity; entries added only through
     * addCalibrationData give at most 1.
     */
    public int getCalibrationDataNumber(CalibrationSession session) {
        int count = 0;
        for (Iterator i = calibrations.iterator(); i.hasNext();) {
            CalibrationData cd = (CalibrationData) i.next();
            if (cd.getSession() == session) {
                count++;
            }
        }
        return count;
    }

    /**
     * A null filter matches everything, so every entry is removed.
     */
    public int removeCalibrationData() {
        return removeCalibrationData((Filter) null);
    }

    public int removeCalibrationData(CalibrationSession session) {
        // Copied into a final local so the anonymous Filter can capture it.
        final CalibrationSession removedSession = session;
        Filter filter = new Filter() {
            public boolean accept(Object obj) {
                CalibrationData cd = (CalibrationData) obj;
                return cd.getSession() == removedSession;
            }
        };
        return removeCalibrationData(filter);
    }

    /**
     * Iterates a copy so calibrations can shrink during the loop. Each matching entry is removed
     * from its session, when it has one, then from this list, and the number removed is returned.
     */
    public int removeCalibrationData(Filter filter) {
        int count = 0;
        ProxyTools.getRealObject(calibrations);
        List list = new LinkedList(calibrations);
        for (Iterator i = list.iterator(); i.hasNext();) {
            CalibrationData cd = (CalibrationData) i.next();
            CalibrationSession s = cd.getSession();
            if (filter == null || filter.accept(cd)) {
                if (s != null) {
                    s.removeCalibrationData(cd);
                }
                calibrations.remove(cd);
                count++;
            }
        }
        return count;
    }

    public void removeCalibrationData(CalibrationData calibrationData) {
        throw new UnsupportedOperationException();
    }

    /**
     * Adds every entry into a new CalibrationData, so the result combines all sessions without
     * being one of the stored entries.
     */
    public CalibrationData getCombinedCalibrationData() {
        CalibrationData calData = new CalibrationData();
        for (Iterator iter = calibrationDataIterator(); iter.hasNext();) {
            calData.add((CalibrationData) iter.next());
        }
        return calData;
    }
    
    public void accept(ModelElementVisitor v) {
        v.visit(this);
    }
}
