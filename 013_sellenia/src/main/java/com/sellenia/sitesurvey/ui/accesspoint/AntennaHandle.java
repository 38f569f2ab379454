/*
 * Lets the user rotate a simulated radio's antenna by dragging a handle on the map. moveTo takes
 * the bearing from the owning access point to the drag point and makes it the radio's antenna
 * direction. When the owner has its antennas linked, every other radio of that owner turns by the
 * same amount. All of these direction changes happen between a batch-change increment and
 * decrement on the radio's context. The handle can't be deleted or snapped, and its position comes
 * from the candidate it wraps.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.commons.geometry.Point;
import com.sellenia.commons.math.Vector2D;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedRadio;
import com.sellenia.sitesurvey.model.antenna.GainUtil;
import com.sellenia.sitesurvey.ui.handle.AbstractHandle;
import com.sellenia.survey.command.Command;
import com.sellenia.survey.command.EmptyCommand;
import com.sellenia.survey.model.map.Position;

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
    public void moveTo(Point<Double> targetPoint) {
        SimulatedRadio simulatedRadio = antennaPointHandleCandidate.getRadio();
        Position absoluteAPPosition = simulatedRadio.getOwner().getPosition();
        Point<Double> apPoint = absoluteAPPosition.getPoint();

        // A target on the access point itself gives no bearing, so the method returns and nothing
        // is changed.
        if (apPoint.distance(targetPoint) == 0) {
            return;
        }

        double angle = angleBetween(apPoint, targetPoint, 0.0);

        // The decrement in the finally block keeps this count balanced even if setting a direction
        // throws.
        simulatedRadio.getContext().incrementBatchChange();
        try {
            // The delta is taken before the new direction is stored. For example, an old direction
            // of 30 and a new one of 80 give a delta of 50, so a linked radio at 340 moves to 390,
            // which is then folded to 30.
            double delta = angle - simulatedRadio.getAntennaDirection();
            simulatedRadio.setAntennaDirection(angle);

            if (simulatedRadio.getOwner() != null && simulatedRadio.getOwner().isAntennasLinked()) {
                simulatedRadio.getOwner().getSimulatedRadios().forEach(radio -> {
                    if (!radio.equals(simulatedRadio)) {
                        // convertToWholeCircleAngle adds or subtracts 360 just once, so only sums
                        // within one turn of the 0..360 range come out folded.
                        radio.setAntennaDirection(AntennaHandle.convertToWholeCircleAngle(radio.getAntennaDirection() + delta));
                    }
                });
            }
        } finally {
            simulatedRadio.getContext().decrementBatchChange();
        }
    }

    /**
     * Uses a unit vector at nullBasis degrees from the center as the zero line. It takes the
     * signed angle from that line to the target in degrees, lifts negative values by 360, adds 90
     * and normalizes the result to 0..360. With nullBasis 0 and a target straight along +x, the
     * signed angle is 0, which becomes 90.
     */
    public static double angleBetween(Point<Double> centerPoint,
                                      Point<Double> targetPoint,
                                      double nullBasis) {

        final double radians = Math.toRadians(nullBasis);
        final Point<Double> basisVector = centerPoint.offset(Math.cos(radians), Math.sin(radians));
        Vector2D basisVectorUnitVector = centerPoint.vectorTo(basisVector);

        double angleInDegrees = Math.toDegrees(basisVectorUnitVector.calculateSignedAngle(centerPoint.vectorTo(targetPoint)));

        final double wholeCircleAngle = convertToWholeCircleAngle(angleInDegrees);
        final double normalAngle = convertToNormalCartesian(wholeCircleAngle);

        return GainUtil.normalizeBetween(normalAngle, 0, 360);
    }

    /**
     * The +90 matches AntennaPointHandleCandidate.getPosition, which subtracts 90 from the antenna
     * direction before applying cos/sin. A handle dragged to where a direction was drawn therefore
     * reads back the same direction.
     */
    private static double convertToNormalCartesian(double degrees) {
        return degrees + 90;
    }

    private static double convertToWholeCircleAngle(double degree) {
        if (degree < 0) {
            return degree + 360;
        }
        else if (degree > 360) {
            return degree - 360;
        }
        return degree;
    }

    @Override
    public Position getPosition() {
        return antennaPointHandleCandidate.getPosition();
    }

    @Override
    public int hashCode() {
        return 0;
    }

    @Override
    public boolean equals(Object that) {
        if (that == null) {
            return false;
        }
        if (that.getClass() != getClass()) {
            return false;
        }
        AntennaHandle thatHandle = (AntennaHandle) that;
        return thatHandle.antennaPointHandleCandidate.equals(this.antennaPointHandleCandidate);
    }

}
