/*
 * Handle candidate placed at a fixed distance from a simulated radio's owner position, in the
 * direction the antenna points. It creates AntennaHandle instances that refer back to it.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.commons.geometry.Point;
import com.sellenia.commons.geometry.transform.Transform;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedRadio;
import com.sellenia.sitesurvey.ui.handle.Handle;
import com.sellenia.sitesurvey.ui.handle.PointHandleCandidate;
import com.sellenia.survey.model.map.Position;

public class AntennaPointHandleCandidate extends PointHandleCandidate{

    final static public int MARKER_RADIUS_IN_PIXELS = 12;

    private final SimulatedRadio ap;
    private final Transform transform;

    public AntennaPointHandleCandidate(SimulatedRadio ap, Transform transform) {
        this.ap = ap;
        this.transform = transform;
    }

    @Override
    protected Handle createHandle() {
        return new AntennaHandle(this);
    }

    /**
     * The 12-unit offset is applied after transform and then removed by inverseTransform, so the
     * distance is measured in transformed space rather than model space. The y offset is
     * subtracted. Example: direction 0 gives cartesian angle 90, so xoff is 0 and yoff is 12, and
     * the point moves 12 toward smaller y; direction 90 gives angle 0 and xoff 12.
     */
    public Position getPosition() {

        final double cartesianAngle = getCartesianAngle(ap.getAntennaDirection());
        final double xoff = Math.cos(Math.toRadians(cartesianAngle)) * MARKER_RADIUS_IN_PIXELS;
        final double yoff = Math.sin(Math.toRadians(cartesianAngle)) * MARKER_RADIUS_IN_PIXELS;

        Point<Double> onscreen = transform.transform(ap.getOwner().getPosition().getPoint());
        Point<Double> antennaHandlePoint = onscreen.offset(xoff, -yoff);
        Point<Double> inModel = transform.inverseTransform(antennaHandlePoint);
        return ap.getOwner().getPosition().createPositionOnSameMap(inModel);
    }

    /**
     * Turns a clockwise-from-north angle into a counterclockwise-from-x-axis angle by computing 90
     * minus the input.
     */
    private double getCartesianAngle(double clockWiseAngleFromNorth){
        return -clockWiseAngleFromNorth + 90;
    }

    public SimulatedRadio getAccessPoint() {
        return ap;
    }

    /**
     * The hash uses only the radio, while equals also compares the transform; equal candidates
     * therefore always share a hash.
     */
    @Override
    public int hashCode() {
        return ap.hashCode();
    }

    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj.getClass() != getClass()) {
            return false;
        }
        AntennaPointHandleCandidate that = (AntennaPointHandleCandidate)obj;
        return that.ap.equals(ap)
                && that.transform.equals(transform);
    }
}
