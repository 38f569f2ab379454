/*
 * Tracks a measuring line drawn on the map between a begin and an end point, and converts its
 * pixel length to meters through the current scale. startFrom, pullTo and startFromEndTo move the
 * ends, and clear removes both. Each of these, and every scale change, notifies the registered
 * listeners. Until both ends exist, the length reads as zero pixels. setScaleToCurrentPixelsPer
 * derives a new scale by saying how long the current line really is.
 */
package com.sellenia.sitesurvey.ui.map;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.geometry.LineSegment;
import com.sellenia.commons.geometry.Point;
import com.sellenia.survey.model.map.scale.NullScale;
import com.sellenia.survey.model.map.scale.Scale;
import com.sellenia.wifi.physics.Length;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ScaleMeter {

    private Point<Double> begin;
    private Point<Double> end;
    /**
     * Starts with the NullScale instance rather than null, so conversions work before any scale
     * has been chosen.
     */
    private Scale scale = NullScale.getInstance();
    /**
     * Copy-on-write, so a listener can be added while an update is being fired without breaking
     * the loop in progress.
     */
    private List<UpdateListener> listenerList = new CopyOnWriteArrayList<UpdateListener>();

    public Point<Double> getBegin() {
        return begin;
    }

    public Point<Double> getEnd() {
        return end;
    }

    public PixelLength getLengthInPixels() {
        if (begin == null || end == null) {
            return new PixelLength(0);
        }
        return new PixelLength(new LineSegment(begin, end).length());
    }

    public Length getLengthInMeters() {
        return scale.fromPixelsToMeter(getLengthInPixels().getPixels());
    }

    public void startFrom(Point<Double> startingPoint) {
        begin = startingPoint;
        // Begin and end coincide, so the length is zero until pullTo moves the end.
        end = startingPoint;
        fireStateUpdated();
    }

    public void pullTo(Point<Double> last) {
        end = last;
        fireStateUpdated();
    }

    public void startFromEndTo(Point<Double> eventStartingPoint, Point<Double> eventEndPoint) {
        begin = eventStartingPoint;
        end = eventEndPoint;
        fireStateUpdated();
    }

    public Scale getScale() {
        return scale;
    }

    public void setScale(Scale pixelsPerMeter) {
        scale = pixelsPerMeter;
        fireStateUpdated();
    }

    protected void fireStateUpdated() {
        List<UpdateListener> copy = listenerList;
        // Iterating a copy-on-write list walks a snapshot, so a listener added during this loop is
        // only called from the next update on.
        for (UpdateListener listener : copy) {
            listener.stateUpdated();
        }
    }

    public void addListener(UpdateListener listener) {
        listenerList.add(listener);
    }

    public boolean hasStartAndEnd() {
        return getBegin() != null && getEnd() != null;
    }

    public void clear() {
        begin = null;
        end = null;
        fireStateUpdated();
    }

    public void setScaleToCurrentPixelsPer(Length newLength) {
        // For a zero length the scale is kept as it is, but listeners are still notified.
        if (newLength.getValue() == 0) {
            fireStateUpdated();
            return;
        }
        // The pixel length of the line currently drawn is matched to newLength, and the resulting
        // scale passes through limit before it is stored.
        scale = getScaleFor(newLength).limit();
        fireStateUpdated();
    }

    /**
     * Reads no state of the meter; the scale comes only from the given pixel count and length.
     */
    public Scale calculatePixelsPerMeter(PixelLength lengthInPixels, Length length) {
        return Scale.pixelsPerLength(lengthInPixels.getPixels(), length);
    }

    public Scale getScaleFor(Length newLength) {
        return Scale.pixelsPerLength(getLengthInPixels().getPixels(), newLength);
    }
}
