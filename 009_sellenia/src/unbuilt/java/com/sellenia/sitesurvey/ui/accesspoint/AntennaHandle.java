package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.commons.geometry.Point;
import com.sellenia.commons.geometry.Vector;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedRadio;
import com.sellenia.sitesurvey.model.antenna.GainUtil;
import com.sellenia.sitesurvey.ui.handle.AbstractHandle;
import com.sellenia.survey.command.Command;
import com.sellenia.survey.command.EmptyCommand;
import com.sellenia.survey.model.map.Position;

/**
 * Drag handle that turns a simulated radio's antenna. It can't be deleted or snapped, so delete()
 * gives an empty command.
 */
public class AntennaHandle extends AbstractHandle {

    private final AntennaPointHandleCandidate antennaPointHandleCandidate;

    public AntennaHandle(AntennaPointHandleCandidate antennaPointHandleCandidate) {
        this.antennaPointHandleCandidate = antennaPointHandleCandidate;
    }

    @Override
    public boolean canDelete() {
        return false;
    }

    @Override
    public boolean isSnappable() {
        return false;
    }

    @Override
    public Command delete() {
        return new EmptyCommand();
    }

    @Override
    public void moveTo(Point<Double> pointInMeters) {

        SimulatedRadio radio = antennaPointHandleCandidate.getRadio();
        Position ownerPosition = radio.getOwner().getPosition();
        Point<Double> ownerPoint = ownerPosition.getPoint();
        // A point on top of the owner has no direction, so the drag is ignored.
        if (ownerPoint.distance(pointInMeters) == 0) {
            return;
        }

        double newDirectionAngle = angleBetween(ownerPoint, pointInMeters, 0.0);

        // start a batch op to make sure the changes are done atomically.
        radio.getContext().incrementBatchChange();
        // The finally block keeps the batch counter balanced even if a setter throws.
        try {

            // The delta is taken before the dragged radio is overwritten. Linked radios turn by
            // the same delta. Example: 350 -> 10 gives -340, and a linked radio at 20 ends at 20 -
            // 340 + 360 = 40, the same as turning by +20.
            double antennaAngleChange = (newDirectionAngle - radio.getAntennaDirection());

            // change rotation angle of the radio whose handle was dragged
            radio.setAntennaDirection(newDirectionAngle);

            // If the antennas are linked, rotate the other radios of the same owner too.
            if (radio.getOwner() != null && radio.getOwner().isAntennasLinked()) {
                radio.getOwner().getSimulatedRadios().forEach(r -> {
                    if (!r.equals(radio)) {
                        // The wrap adds or subtracts 360 only once, which is enough for an
                        // existing 0..360 angle plus a delta within ±360.
                        r.setAntennaDirection(convertToWholeCircleAngle(r.getAntennaDirection() + antennaAngleChange));
                    }
                });
            }
        } finally {
            radio.getContext().decrementBatchChange();
        }
    }

    /**
     * Calculates the angle in degrees from point a toward point b, measured relative to the
     * direction given by viewOriginAngle and normalized between 0 and 360.
     *
     * @param a               Reference point.
     * @param b               Target point.
     * @param viewOriginAngle Direction in degrees used as the reference vector from a.
     * @return Angle in degrees between 0 and 360.
     */
    public static double angleBetween(Point<Double> a, Point<Double> b, double viewOriginAngle) {

        // vectorA is a unit vector from a pointing along viewOriginAngle.
        Vector vectorA = a.vectorTo(a.offset(Math.cos(Math.toRadians(viewOriginAngle)), Math.sin(Math.toRadians(viewOriginAngle))));
        Vector vectorB = a.vectorTo(b);
        double angle1 = vectorA.calculateSignedAngle(vectorB);

        // The signed angle in degrees is moved into 0..360, shifted by 90 and wrapped back into
        // 0..360 by GainUtil.
        return GainUtil.normalizeBetween(
                convertToNormalCartesian(convertToWholeCircleAngle(Math.toDegrees(angle1))),
                0,
                360);
    }

    /**
     * Translate the actual coordinates to relative coordinate plane where horizontal line is 90 degrees.
     */
    private static double convertToNormalCartesian(double a) {
        return a + 90;
    }

    /**
     * Translate the angle to angle between -180,180 to be between 0 and 360
     */
    private static double convertToWholeCircleAngle(double a) {
        // Only one correction is applied: -30 -> 330 and 370 -> 10, but -400 stays negative and
        // 800 stays above 360.
        if (a < 0) {
            return 360 + a;
        }
        if (a > 360) {
            return a - 360;
        }
        return a;
    }

    @Override
    public Position getPosition() {
        return this.antennaPointHandleCandidate.getPosition();
    }

    @Override
    public int hashCode() {
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj.getClass() != this.getClass()) {
            return false;
        }
        final AntennaHandle other = (AntennaHandle) obj;

        return other.antennaPointHandleCandidate.equals(this.antennaPointHandleCandidate);
    }
}
