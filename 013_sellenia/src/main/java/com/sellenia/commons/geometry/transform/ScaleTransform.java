/*
 * Scales coordinates and points uniformly by one factor, undoes that by division, and gives the
 * same scaling as an AWT transform. A change made through setScale notifies every registered
 * UpdateListener in registration order, so listeners can redo their work against the new factor.
 */
package com.sellenia.commons.geometry.transform;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.geometry.Point;

import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.List;

public class ScaleTransform implements Transform {

    private double scale;
    private List<UpdateListener> listenerList = new ArrayList<>();

    // -----------------------------------------------------------------------
    // Public methods
    // -----------------------------------------------------------------------

    public ScaleTransform() {
        this(1);
    }

	public ScaleTransform(double scale) {
        this.scale = scale;
    }

    public void setScale(double scale) {
        // The comparison is exact, so setting the same factor again fires nothing: calling
        // setScale(2) twice notifies listeners once.
        if (this.scale == scale) {
            return;
        }
        this.scale = scale;
        for (UpdateListener listener : listenerList) {
            listener.stateUpdated();
        }
    }

    public double transform(double original) {
        return original * scale;
    }

    public Point<Double> transform(Point<Double> point) {
        return new Point<>(transform(point.getX()), transform(point.getY()));
    }

    public double getScale() {
        return scale;
    }

    public double inverseTransform(double original) {
        // A factor of 0 gives infinity or NaN here, because double division does not throw.
        return original / scale;
    }

    public Point<Double> inverseTransform(Point<Double> point) {
        // With factor 1 the same point object is returned, not a copy, unlike transform, which
        // always builds a new point.
        if (scale == 1) {
            return point;
        }
        return new Point<>(point.getX() / getScale(), point.getY() / getScale());
    }

    public void addListener(UpdateListener listener) {
        listenerList.add(listener);
    }

    public void removeListener(UpdateListener listener) {
        listenerList.remove(listener);
    }

	public AffineTransform toAffineTransform() {
        return AffineTransform.getScaleInstance(scale, scale);
    }

}
