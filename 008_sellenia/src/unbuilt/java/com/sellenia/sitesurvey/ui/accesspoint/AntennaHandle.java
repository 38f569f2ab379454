/*
 * Drag handle that turns a simulated radio's antenna. Moving the handle to a point sets the
 * antenna direction to the angle from the radio owner's position toward that point. The handle
 * takes its position from an AntennaPointHandleCandidate and cannot be deleted.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.commons.geometry.Point;
import com.sellenia.commons.math.Vector2D;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedRadio;
import com.sellenia.sitesurvey.ui.handle.AbstractHandle;
import com.sellenia.survey.command.Command;
import com.sellenia.survey.command.EmptyCommand;
import com.sellenia.survey.model.map.Position;

public class AntennaHandle extends AbstractHandle {
    private final AntennaPointHandleCandidate antennaPointHandleCandidate;

    public AntennaHandle(AntennaPointHandleCandidate antennaPointHandleCandidate) {
        this.antennaPointHandleCandidate = antennaPointHandleCandidate;
    }

    public boolean canDelete() {
        return false;
    }

    /**
     * Deletion has no effect, but an EmptyCommand is still returned so callers always receive a
     * command.
     */
    public Command delete() {
        return new EmptyCommand();
    }

    public void moveTo(Point<Double> towards) {

        SimulatedRadio ap = antennaPointHandleCandidate.getAccessPoint();

        final Point<Double> apPoint = ap.getOwner().getPosition().getPoint();
        // Y is negated on both points before the vector from the owner position to the target is
        // built, and the signed angle between that vector and (0, 1) becomes the direction.
        final Vector2D toAntenna = flipYaxis(apPoint).vectorTo(flipYaxis(towards));
        // A zero-length vector has no angle, so dropping the handle on the owner's own position
        // leaves the direction unchanged.
        if (toAntenna.getLength() == 0.0) {
            return;
        }

        final Vector2D north = new Vector2D(0, 1);
        double cartesianAngle = toAntenna.calculateSignedAngle(north);
        ap.setAntennaDirection(getAntennaAngle(cartesianAngle));
    }

    /**
     * Converts radians to degrees and brings negative values into range by adding 360. For
     * example, -π/2 gives -90 and then 270, while positive angles pass through unchanged.
     */
    private double getAntennaAngle(double angle) {
        final double degrees = Math.toDegrees(angle);
        double result = degrees;
        if (degrees < 0) {
            result = 360 + degrees;
        }
        return result;
    }

    private Point<Double> flipYaxis(Point<Double> point) {
        return new Point<Double>(point.getX(), -point.getY());
    }

    public Position getPosition() {
        return antennaPointHandleCandidate.getPosition();
    }

    public boolean isSolo() {
        return true;
    }

    /**
     * A constant hash stays consistent with equals, which compares the wrapped candidates.
     */
    public int hashCode() {
        return 0;
    }

    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj.getClass() != getClass()) {
            return false;
        }
        AntennaHandle that = (AntennaHandle)obj;
        return that.antennaPointHandleCandidate.equals(antennaPointHandleCandidate);
    }

}
