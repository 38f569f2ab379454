/*
 * Places a rotation handle at a fixed on-screen distance from a simulated radio, in the direction
 * the antenna points. The position is computed in drawing coordinates through the scale transform
 * and then converted back to map meters. Rotatable radios of the same access point are pushed
 * further out by their order, so their handles do not overlap. Candidates are equal when they
 * share both the radio and the transform, and createHandle wraps the candidate in an
 * AntennaHandle.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.commons.geometry.Point;
import com.sellenia.commons.geometry.transform.ScaleTransform;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedRadio;
import com.sellenia.sitesurvey.ui.handle.Handle;
import com.sellenia.sitesurvey.ui.handle.PointHandleCandidate;
import com.sellenia.sitesurvey.ui.map.jfx.ScalingUtils;
import com.sellenia.sitesurvey.ui.map.jfx.layers.accesspoint.AccessPointData;
import com.sellenia.sitesurvey.ui.map.jfx.layers.accesspoint.SimulatedRadioData;
import com.sellenia.survey.model.map.Position;

import java.util.stream.Collectors;

public class AntennaPointHandleCandidate extends PointHandleCandidate {

    /**
     * Returned by extraThreshold as additional snapping tolerance for this kind of handle.
     */
    private static final double EXTRA_SNAP_THRESHOLD = 1.5;

    private final SimulatedRadio radio;
    private final ScaleTransform transform;

    public AntennaPointHandleCandidate(SimulatedRadio simulatedRadio,
            ScaleTransform transform) {
        this.radio = simulatedRadio;
        this.transform = transform;
    }

    @Override
    public Handle createHandle() {
        return new AntennaHandle(this);
    }

    /**
     * The result is rebuilt from the radio's current direction and the current scale on every
     * call, so it follows rotation and zoom without being cached.
     */
    @Override
    public Position getPosition() {

        //  The Y axis of the drawing coordinates points downward, so the antenna direction
        //  is shifted by 90 degrees before calculating the offset.
        double drawingAngle = radio.getAntennaDirection() - 90;
        // For example, a direction of 90 gives a drawing angle of 0, so the whole offset goes
        // along +X and none along Y.
        double offsetXMeters = Math.cos(Math.toRadians(drawingAngle)) * handleDrawingDistance(radio, this.transform.getScale());
        double offsetYMeters = Math.sin(Math.toRadians(drawingAngle)) * handleDrawingDistance(radio, this.transform.getScale());

        // The offset is applied in transformed drawing space and then inverted back to meters, so
        // the handle keeps a steady on-screen distance whatever the zoom.
        Point<Double> location = this.transform.transform(radio.getPosition().getPoint())
                .offset(offsetXMeters, offsetYMeters);
        Point<Double> meters = this.transform.inverseTransform(location);
        return radio.getPosition().createPositionOnSameMap(meters);
    }

    /**
     * To avoid drag handle colliding with other handles, get the handle exactly on the edge of the visual
     * when it draws.
     */
    public static double handleDrawingDistance(SimulatedRadio radio, double scale) {

        // A factor of 1 leaves the base distance unchanged.
        double minimumDistanceNeededForHandleDrawingDistance = 1;
        double distance = calculateDistance(radio, scale) * minimumDistanceNeededForHandleDrawingDistance;

        double dragHandleDistanceFromCenter = calculateCenterRadius(radio, new AccessPointData(radio.getOwner()), distance);
        return scale * dragHandleDistanceFromCenter;
    }

    /**
     * Calculate distance to position the handle
     *
     * @param radio Model component
     */
    private static double calculateCenterRadius(SimulatedRadio radio, AccessPointData accessPointData , double distance) {

        // Multiplies the radio's index among the owner's rotatable radios.
        double maxLineLengthTweakIsNeeded = 0.45; // extra distance per index of the rotatable radio
        // For example, the third rotatable radio has index 2, so the multiplier is 0.9 and the
        // result is distance times 1.9. The first has index 0 and keeps the base distance. A radio
        // whose id is not in the list gets index -1, so the result is distance times 0.55.
        double multiplier = accessPointData.getSimulatedRadioDatas().stream()
            .filter(SimulatedRadioData::isAntennaRotatable)
            .map(SimulatedRadioData::getId)
            .collect(Collectors.toList())
            .indexOf(radio.getId()) * Math.abs(maxLineLengthTweakIsNeeded);

        return distance + distance * multiplier;
    }

    /**
     * Calculate the base distance of the handle for the given display scale.
     *
     * @param simulatedRadio Model component
     * @param scale          display zoom level
     */
    private static double calculateDistance(SimulatedRadio simulatedRadio, double scale) {

        // These constants and the map's pixels-per-meter are passed unchanged to
        // ScalingUtils.calculateScale, and the result is doubled.
        int realWorldBaseDistanceFactor = 30;
        double logarithmicOffsetInteger = 0.65;
        double averageWifiRange = 7.5;
        double pixelsPerMeter = simulatedRadio.getPosition().getMap().getScale().toPixelsPerMeter();

        return 2.0 * ScalingUtils.calculateScale(
                realWorldBaseDistanceFactor,
                logarithmicOffsetInteger,
                averageWifiRange,
                pixelsPerMeter,
                scale);
    }

    public SimulatedRadio getRadio() {
        return radio;
    }

    /**
     * Hashes only the radio. This is consistent with equals, because equal candidates always share
     * an equal radio.
     */
    @Override
    public int hashCode() {
        return this.radio.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj.getClass() != this.getClass()) {
            return false;
        }
        final AntennaPointHandleCandidate other = (AntennaPointHandleCandidate) obj;
        return other.radio.equals(this.radio) && other.transform.equals(this.transform);
    }

    @Override
    public double extraThreshold() {
        return EXTRA_SNAP_THRESHOLD;
    }
}
