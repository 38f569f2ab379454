package com.sellenia.tracking;

import com.sellenia.geometry.Edge;
import com.sellenia.geometry.Point;
import com.sellenia.math.radio.threed.Antenna3D;
import com.sellenia.math.radio.threed.RadioSignalPropagation3D;
import com.sellenia.positioning.model.location.FloorPoint;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.log4j.Logger;

// Written from its callers (PolygonPropagator, VisibilityMap, the polygon listeners, ListenerNotifier, SignalPredictor).
/**
 * The setup of one signal source on one floor: its position and height, the path loss model that
 * carries its transmit power, frequency and antenna, and the scale from map units to meters.
 * Subclasses add the attenuation of the walls between the source and a point.
 */
public abstract class SetupOwner implements GeometricSignalModel {

    static Logger logger = Logger.getLogger("com.sellenia.radio");

    /** Meters per map unit. */
    protected double distanceScale = 1.0;

    private Point origin = new Point(0, 0);
    private double height = 0;
    private RadioSignalPropagation3D pathLossModel = new RadioSignalPropagation3D();
    private List listeners = new ArrayList();

    public void setOrigin(Point origin) {
        if (origin != null)
            this.origin = origin;
    }

    public void setScale(double metersPerUnit) {
        distanceScale = metersPerUnit;
    }

    public void setHeight(double height) {
        this.height = height;
    }

    public void setPathLossModel(RadioSignalPropagation3D pathLossModel) {
        this.pathLossModel = pathLossModel;
    }

    /** Transmit power in watts. */
    public void setTransmitPower(double watts) {
        pathLossModel.setTransmitPower(watts);
    }

    public void setCombiner(Antenna3D antenna) {
        pathLossModel.setTransmitterAntenna(antenna);
    }

    /** Frequency in MHz (RadioMapModel passes the channel's frequency). */
    public void setShadowing(double frequency) {
        pathLossModel.setFrequency(frequency);
    }

    public RadioSignalPropagation3D getWallModel() {
        return pathLossModel;
    }

    public double getTilt() {
        return pathLossModel.getTransmitterAntennaElevationInDegrees();
    }

    public double getAzimuth() {
        return pathLossModel.getTransmitterAntennaAzimuthInDegrees();
    }

    /**
     * Signal strength at the point: the path loss model over the 3D distance in meters, less the
     * attenuation of the walls between the source and the point. NaN once the walls take the
     * signal below -100.
     */
    public double predictSignal(FloorPoint at, double elevation, double azimuth) {
        double dx = (at.getX() - origin.getX()) * distanceScale;
        double dy = (at.getY() - origin.getY()) * distanceScale;
        double dz = at.getHeight() - height;
        double value = pathLossModel.getReceivedSignalStrength(Math.sqrt(dx * dx + dy * dy + dz * dz), elevation, azimuth);
        double walls = edgeAttenuation(new Edge(origin, new Point(at.getX(), at.getY())), value - -100.0);
        return value - walls;
    }

    protected void notifyListeners() {
        CollectionUtils.forAllDo(listeners, new ListenerNotifier(this));
    }
}
