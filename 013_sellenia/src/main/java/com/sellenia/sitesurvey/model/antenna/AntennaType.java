package com.sellenia.sitesurvey.model.antenna;

import com.sellenia.sitesurvey.model.accesspoint.Angle;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.sitesurvey.project.reader.AntennaTechnology;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.entity.Similarable;
import com.sellenia.survey.model.entity.context.ContextAwareBaseEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Represents a type of antenna of an access point: its gain pattern in the horizontal and
 * elevation planes, the band and access point model it belongs to, how it is mounted and coupled
 * to the access point by default.
 */
public class AntennaType extends ContextAwareBaseEntity<AntennaType> implements Similarable<AntennaType> {

    /**
     * How an antenna is mounted. The tilt offset turns a pattern measured for one mounting into
     * another: a wall mounting is a quarter turn from a ceiling mounting, a floor mounting a half
     * turn.
     */
    public enum Mounting {
        CEILING(0), WALL(90), FLOOR(180), UNKNOWN(0);

        private final double tiltAngleOffset;

        Mounting(double tiltAngleOffset) {
            this.tiltAngleOffset = tiltAngleOffset;
        }

        public double getTiltAngleOffset() {
            return tiltAngleOffset;
        }
    }

    /**
     * Whether the antenna is built into the access point or attached to it.
     */
    public enum ApCouplingType {
        INTERNAL_ANTENNA, EXTERNAL_ANTENNA, UNKNOWN
    }

    private static final String OMNIDIRECTIONAL_NAME = "Omnidirectional";

    private final String name;
    private final boolean isDirectional;
    private final FrequencyBand frequencyBand;
    private final AccessPointVendorModel accessPointVendorModel;
    private final WcsMapping wcsMapping;
    private final Angle defaultTiltAngle;
    private final Plane horizontalPlane;
    private final Plane elevationPlane;
    private final double manufacturerMaximumGain;
    private final AntennaTechnology antennaTechnology;
    private Mounting defaultMounting;
    private ApCouplingType apCoupling;

    /**
     * Default antenna: a single flat 0 dB horizontal gain, the fixed elevation pattern below, and
     * unknown band, vendor model and WCS mapping.
     */
    public static AntennaType omnidirectional() {
        return new AntennaType(OMNIDIRECTIONAL_NAME, false, FrequencyBand.UNKNOWN,
                UnknownAccessPointVendorModel.getInstance(), UnknownWcsMapping.UNKNOWN_WCS_MAPPING, Angle.unknown(),
                new Plane(Angle.unknown(), Arrays.asList(new Gain(0.0, 0.0)), Plane.Type.Azimuth),
                new Plane(Angle.unknown(), elevationGainsForOmniAntennaType(), Plane.Type.Elevation),
                Double.NaN, AntennaTechnology.WIFI, Mounting.UNKNOWN, ApCouplingType.UNKNOWN);
    }

    /**
     * Twelve points 30 degrees apart, mirror-symmetric: peaks of 0 dB at 90 and 270, -30 dB at 0
     * and 180.
     */
    private static List<Gain> elevationGainsForOmniAntennaType() {
        return Arrays.asList(new Gain(0.0, -30.0), new Gain(30.0, -12.0), new Gain(60.0, -3.0), new Gain(90.0, 0.0),
                new Gain(120.0, -3.0), new Gain(150.0, -12.0), new Gain(180.0, -30.0), new Gain(210.0, -12.0),
                new Gain(240.0, -3.0), new Gain(270.0, 0.0), new Gain(300.0, -3.0), new Gain(330.0, -12.0));
    }

    public AntennaType(ID id, String name, boolean directional, FrequencyBand frequencyBand,
                       AccessPointVendorModel accessPointVendorModel, WcsMapping wcsMapping, Angle defaultTiltAngle,
                       Plane horizontalPlane, Plane elevationPlane, double manufacturerMaximumGain,
                       AntennaTechnology antennaTechnology) {
        this(id, name, directional, frequencyBand, accessPointVendorModel, wcsMapping, defaultTiltAngle,
                horizontalPlane, elevationPlane, manufacturerMaximumGain, antennaTechnology, Mounting.UNKNOWN,
                ApCouplingType.UNKNOWN);
    }

    public AntennaType(String name, boolean directional, FrequencyBand frequencyBand,
                       AccessPointVendorModel accessPointVendorModel, WcsMapping wcsMapping, Angle defaultTiltAngle,
                       Plane horizontalPlane, Plane elevationPlane, double manufacturerMaximumGain,
                       AntennaTechnology antennaTechnology, Mounting defaultMounting, ApCouplingType apCoupling) {
        this(new ID(), name, directional, frequencyBand, accessPointVendorModel, wcsMapping, defaultTiltAngle,
                horizontalPlane, elevationPlane, manufacturerMaximumGain, antennaTechnology, defaultMounting,
                apCoupling);
    }

    public AntennaType(ID id, String name, boolean directional, FrequencyBand frequencyBand,
                       AccessPointVendorModel accessPointVendorModel, WcsMapping wcsMapping, Angle defaultTiltAngle,
                       Plane horizontalPlane, Plane elevationPlane, double manufacturerMaximumGain,
                       AntennaTechnology antennaTechnology, Mounting defaultMounting, ApCouplingType apCoupling) {
        super(id);
        this.name = name;
        this.isDirectional = directional;
        this.frequencyBand = frequencyBand;
        this.accessPointVendorModel = accessPointVendorModel;
        this.wcsMapping = wcsMapping;
        this.defaultTiltAngle = defaultTiltAngle;
        this.horizontalPlane = horizontalPlane;
        this.elevationPlane = elevationPlane;
        this.manufacturerMaximumGain = manufacturerMaximumGain;
        this.antennaTechnology = antennaTechnology;
        this.defaultMounting = defaultMounting;
        this.apCoupling = apCoupling;
    }

    /**
     * The same antenna type under the given ID.
     */
    public AntennaType copyWithId(ID id) {
        return new AntennaType(id, name, isDirectional, frequencyBand, accessPointVendorModel, wcsMapping,
                defaultTiltAngle, horizontalPlane, elevationPlane, manufacturerMaximumGain, antennaTechnology,
                defaultMounting, apCoupling);
    }

    @Override
    public AntennaType copy() {
        return copyWithId(new ID());
    }

    public boolean isKnown() {
        return true;
    }

    public String getName() {
        return this.name;
    }

    public boolean isDirectional() {
        return this.isDirectional;
    }

    public FrequencyBand getFrequencyBand() {
        return this.frequencyBand;
    }

    public AccessPointVendorModel getAccessPointVendorModel() {
        return this.accessPointVendorModel;
    }

    public WcsMapping getWcsMapping() {
        return wcsMapping;
    }

    public Angle getDefaultTiltAngle() {
        return defaultTiltAngle;
    }

    public Plane getHorizontalPlane() {
        return horizontalPlane;
    }

    public Plane getElevationPlane() {
        return elevationPlane;
    }

    public List<Gain> getHorizontalGains() {
        return horizontalPlane.getGains();
    }

    public List<Gain> getElevationGains() {
        return elevationPlane.getGains();
    }

    public Angle getHorizontalAlignmentAngle() {
        return horizontalPlane.getAlignment();
    }

    public Angle getElevationAlignmentAngle() {
        return elevationPlane.getAlignment();
    }

    public boolean hasAlignmentAngles() {
        return getHorizontalAlignmentAngle().isKnown() && getElevationAlignmentAngle().isKnown();
    }

    /**
     * NaN when the manufacturer gives no maximum gain.
     */
    public double getManufacturerMaximumGain() {
        return manufacturerMaximumGain;
    }

    /**
     * The manufacturer's maximum gain where given, else the highest gain of both planes (0 dBi
     * for an antenna without gains).
     */
    public double getMaximumGainForRegulatoryDomainEIRPCalculation() {
        if (!Double.isNaN(manufacturerMaximumGain)) {
            return manufacturerMaximumGain;
        }
        List<Gain> gains = new ArrayList<>(getHorizontalGains());
        gains.addAll(getElevationGains());
        return gains.stream().mapToDouble(Gain::getDBi).max().orElse(0.0);
    }

    public AntennaTechnology getAntennaTechnology() {
        return antennaTechnology;
    }

    public Mounting getDefaultMounting() {
        return defaultMounting;
    }

    public void setDefaultMounting(Mounting defaultMounting) {
        this.defaultMounting = defaultMounting;
    }

    public ApCouplingType getApCoupling() {
        return apCoupling;
    }

    public void setApCoupling(ApCouplingType apCoupling) {
        this.apCoupling = apCoupling;
    }

    /**
     * Name is compared ignoring case. Gains are compared only for directional types, so two
     * omnidirectional types with different patterns still count as similar. other must not be
     * null.
     */
    @Override
    public boolean isSimilar(AntennaType other) {
        if (!this.name.equalsIgnoreCase(other.getName())) {
            return false;
        }
        if (this.isDirectional != other.isDirectional()) {
            return false;
        }
        if (this.isDirectional) {
            if (!getElevationGains().equals(other.getElevationGains())) {
                return false;
            }
            if (!getHorizontalGains().equals(other.getHorizontalGains())) {
                return false;
            }
        }
        return this.frequencyBand.equals(other.getFrequencyBand())
                && this.accessPointVendorModel.equals(other.getAccessPointVendorModel());
    }

    /** The name: the antenna lists (SearchableComboBox) show, search and tell apart their items by it. */
    @Override
    public String toString() {
        return name;
    }
}
