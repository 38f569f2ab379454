/*
 * Places the hit-test target for one radio's antenna handle on the map. getPosition moves out from
 * the radio's pixel location along the antenna direction by a zoom-dependent distance, then maps
 * that point back to map coordinates on the radio's map. The distance grows with the radio's index
 * among its owner's rotatable radios, so each radio's handle sits at its own radius. Equality uses
 * both the radio and the transform, and createHandle binds a new AntennaHandle to this candidate.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.commons.geometry.Point;
import com.sellenia.commons.geometry.transform.ScaleTransform;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedRadio;
import com.sellenia.sitesurvey.ui.handle.Handle;
import com.sellenia.sitesurvey.ui.handle.PointHandleCandidate;
import com.sellenia.sitesurvey.ui.map.jfx.ScalingUtils;
import com.sellenia.sitesurvey.ui.map.jfx.layers.accesspoint.AccessPointData;
import com.sellenia.sitesurvey.ui.map.jfx.layers.accesspoint.SimulatedRadioData;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.map.Position;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

public class AntennaPointHandleCandidate extends PointHandleCandidate {
    
    private static final double EXTRA_SNAP_THRESHOLD = 1.5;
    
    private final SimulatedRadio radio;
    private final ScaleTransform transform;

    public AntennaPointHandleCandidate(SimulatedRadio radio, ScaleTransform transform) {
        this.radio = radio;
        this.transform = transform;
    }

    @Override
    public Handle createHandle() {
        return new AntennaHandle(this);
    }

    @Override
    public Position getPosition() {
        final double xOffset = 90.0;
        // Subtracting 90 turns the antenna direction into the cos/sin angle. A direction of 90
        // gives cos(0), so the whole offset lies along +x.
        double direction = radio.getAntennaDirection() - xOffset;
        final double offsetFromAPX = Math.cos(Math.toRadians(direction)) * handleDrawingDistance(radio, transform.getScale());
        final double offsetFromAPY = Math.sin(Math.toRadians(direction)) * handleDrawingDistance(radio, transform.getScale());

        // The offset is applied in pixel space and then inverse-transformed, so the handle's
        // distance from the radio is set in screen pixels, not map units.
        Point centerPixelLocation = transform.transform(radio.getPosition().getPoint());
        Point<Double> candidateLocationInPixels = centerPixelLocation.offset(offsetFromAPX, offsetFromAPY);
        Point<Double> candidateAbsoluteLocation = transform.inverseTransform(candidateLocationInPixels);
        return radio.getPosition().createPositionOnSameMap(candidateAbsoluteLocation);
    }

    /**
     * Multiplies the radius from calculateCenterRadius by zoomScale. The offset factor of 1 leaves
     * the base distance unchanged.
     */
    public static double handleDrawingDistance(SimulatedRadio simulatedRadio, double zoomScale) {
        double offset = 1;
        double baseDistance = calculateDistance(simulatedRadio, zoomScale) * offset;
        final AccessPoint accessPoint = simulatedRadio.getOwner();
        return calculateCenterRadius(simulatedRadio, new AccessPointData(accessPoint, Collections.emptyMap()), baseDistance) * zoomScale;
    }

    /**
     * Adds 0.45 of the base distance for each rotatable radio listed before this one. With a base
     * of 20 and index 2, the result is 20 + 20 × 0.9 = 38. A radio missing from the list gets
     * index -1, giving 20 − 9 = 11.
     */
    private static double calculateCenterRadius(SimulatedRadio simulatedRadio, AccessPointData accessPointData, double baseDistance) {
        double currentDistance = baseDistance;
        double separation = 0.45;
        List<ID> orderedRadios = accessPointData.getSimulatedRadioDatas().stream()
                .filter(SimulatedRadioData::isAntennaRotatable)
                .map(SimulatedRadioData::getId)
                .collect(Collectors.toList());
        int radioIndex = orderedRadios.indexOf(simulatedRadio.getId());
        currentDistance += baseDistance * (radioIndex * separation);

        return currentDistance;
    }

    /**
     * Twice the value ScalingUtils.calculateScale returns for these fixed inputs and the map's
     * pixels-per-meter at the given zoom.
     */
    private static double calculateDistance(SimulatedRadio simulatedRadio, double zoomScale) {
        double size = 30;
        double baseScale = 0.65;
        double minScale = 7.5;
        double constant = 2;

        double mapScale = ScalingUtils.calculateScale(
                size,
                baseScale,
                minScale,
                simulatedRadio.getPosition().getMap().getScale().toPixelsPerMeter(), zoomScale);

        return constant * mapScale;
    }

    public SimulatedRadio getRadio() {
        return radio;
    }

    @Override
    public int hashCode() {
        // Hashes only the radio; equals also checks the transform, so this stays consistent.
        return radio.hashCode();
    }

    @Override
    public boolean equals(Object that) {
        if (that == null) {
            return false;
        }
        if (that.getClass() != getClass()) {
            return false;
        }
        AntennaPointHandleCandidate thatCandidate = (AntennaPointHandleCandidate) that;
        return  thatCandidate.radio.equals(this.radio) && thatCandidate.transform.equals(this.transform);
    }
    
    @Override
    public double extraThreshold() {
        return EXTRA_SNAP_THRESHOLD;
    }
}
