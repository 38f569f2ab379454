/*
 * Turns one measured access point into a simulated one by pairing each simulated radio of the
 * target access point with the measured radios on a matching band. generateRadioTransitionUnits
 * builds one RadioTransitionUnit per pairing and fills the two result collections, so it must run
 * before generateTargetAccessPoint and the lookup methods, which only read them. Each unit holds a
 * generated MAC, a transmitter for the representative radio and one for the target radio, and a
 * map from each measured AccessPointMeasurement to a new target measurement.
 * RadioTransitionUnit.generateTargetMeasurement then re-scales a station reading by channel path
 * loss and the antenna gain difference between the two transmitters.
 */
package com.sellenia.sitesurvey.ui.accesspoint.networksimulator;

import com.domainlanguage.time.TimePoint;
import com.sellenia.core.wifi.ie.base.InformationElement;
import com.sellenia.core.wifi.ie.generic.ExtendedSupportedRatesInformationElement;
import com.sellenia.core.wifi.ie.generic.SupportedRatesInformationElement;
import com.sellenia.core.wifi.vendor.Vendor;
import com.sellenia.core.wifi.vendor.VendorResolver;
import com.sellenia.geometry.Point;
import com.sellenia.locale.Messages;
import com.sellenia.math.angle.AngleMath;
import com.sellenia.math.radio.threed.AntennaGainService;
import com.sellenia.math.radio.threed.RadioSignalPropagation3D;
import com.sellenia.modelservice.PhysicalSignalSourceAntennaProperties;
import com.sellenia.positioning.model.location.FloorPoint;
import com.sellenia.sitesurvey.model.accesspoint.AbstractSimulatedRadio;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.accesspoint.MeasuredRadio;
import com.sellenia.sitesurvey.model.accesspoint.MeasuredWifiRadio;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedWifiRadio;
import com.sellenia.sitesurvey.model.accesspoint.grouping.MeasurementGroupResetOperation;
import com.sellenia.sitesurvey.model.antenna.AntennaType;
import com.sellenia.sitesurvey.model.antenna.Gain;
import com.sellenia.sitesurvey.model.antenna.Plane;
import com.sellenia.sitesurvey.model.survey.scanning.DefaultMeasurement;
import com.sellenia.sitesurvey.model.survey.scanning.Measurement;
import com.sellenia.sitesurvey.model.survey.scanning.StationMeasurement;
import com.sellenia.sitesurvey.project.modelservice.AccessPointMapper;
import com.sellenia.support.AntennaAngleCalculator;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.physics.Length;
import com.sellenia.wifi.physics.Power;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

/**
 * Works on one measured access point per instance; the radio counter and the result collections
 * are per-instance state filled by generateRadioTransitionUnits.
 */
public class AccessPointTransitionUnit
{
    // Input
    private final AntennaGainService antennaGainService;
    /**
     * Source of the measured radios and of the position, colour, notes and tags copied into the
     * generated access point.
     */
    private final AccessPoint measuredAccessPoint;
    /**
     * Supplies the reference radio whose antenna pattern is compared against the target radio's in
     * every generated measurement.
     */
    private final AccessPoint representativeAccessPoint;
    /**
     * Supplies the simulated radios to produce and the vendor model of the generated access point.
     */
    private final AccessPoint targetAccessPoint;
    private final int accessPointMacSecondaryIndex;
    private final int accessPointMacPrimaryIndex;
    /**
     * Passed to the antenna service for both transmitters, so the representative and target
     * antennas get the same rotation.
     */
    private final double offsetRad;
    private final FloorPoint accessPointPositionInModel;
    private final TimePoint transitionTime;
    /**
     * Only stored and returned by requiresChannelPlan; nothing else in this class reads it.
     */
    private final boolean requiresChannelPlan;

    // Access Point Radio Counter
    private final AtomicInteger radioIndex = new AtomicInteger(0);

    // Result
    Set<RadioTransitionUnit> radioTransitionUnits;
    /**
     * One measured measurement can point to several units, e.g. a 5 GHz measured radio that serves
     * both a 5 GHz and a 6 GHz target radio.
     */
    Map<AccessPointMeasurement, Set<RadioTransitionUnit>> measuredApmToRadioTransitionUnitsMap;

    /**
     * Vendor OUI used as the fixed first part of every generated radio MAC.
     */
    public static final long SELLENIA_OUI = VendorResolver.INSTANCE.getFirstOuiForVendor(Vendor.SELLENIA);
    /**
     * Shifting the OUI left by 24 bits leaves the low three octets zero;
     * generateMACAddressForRadio fills those at positions 3, 4 and 5.
     */
    public static final int[] MAC_START = new MACAddress(SELLENIA_OUI << 24).toArray();
    public static final String NETWORK_SIMULATOR_AP_DEFAULT_NAME_PREFIX = Messages.getString("AccessPointTransitionUnit.Generated");

    /**
     * Positions in the MAC array: octet 3 holds the secondary index, octet 4 the primary index and
     * octet 5 the radio counter, e.g. secondary 2, primary 7 and radio 1 give OUI:02:07:01.
     */
    private static final int ACCESS_POINT_SECONDARY_INDEX = 3;
    private static final int ACCESS_POINT_PRIMARY_INDEX = 4;
    private static final int RADIO_INDEX = 5;

    /**
     * Note the primary index precedes the secondary in the parameters, while in the generated MAC
     * the secondary sits before the primary.
     */
    public AccessPointTransitionUnit(
            AntennaGainService antennaGainService,
            AccessPoint measuredAccessPoint,
            AccessPoint representativeAccessPoint,
            AccessPoint targetAccessPoint,
            int accessPointMacPrimaryIndex,
            int accessPointMacSecondaryIndex,
            double offsetRad,
            FloorPoint accessPointPositionInModel,
            TimePoint transitionTime,
            boolean requiresChannelPlan)
    {
        this.antennaGainService = antennaGainService;
        this.measuredAccessPoint = measuredAccessPoint;
        this.representativeAccessPoint = representativeAccessPoint;
        this.targetAccessPoint = targetAccessPoint;
        this.accessPointMacPrimaryIndex = accessPointMacPrimaryIndex;
        this.accessPointMacSecondaryIndex = accessPointMacSecondaryIndex;
        this.offsetRad = offsetRad;
        this.accessPointPositionInModel = accessPointPositionInModel;
        this.transitionTime = transitionTime;
        this.requiresChannelPlan = requiresChannelPlan;

        // Both result collections start empty and are only filled by generateRadioTransitionUnits.
        measuredApmToRadioTransitionUnitsMap = new HashMap<>();
        radioTransitionUnits = new HashSet<>();
    }

    /**
     * Returns true when at least one unit was built; a target radio is skipped when no measured
     * radio or no representative radio matches its band.
     */
    public boolean generateRadioTransitionUnits()
    {
        for (var targetSimulatedWifiRadio : targetAccessPoint.getSimulatedWifiRadios()) {
            // Gather all measured radios that match
            List<MeasuredWifiRadio> strictMatchingRadios = new ArrayList<>();
            List<MeasuredWifiRadio> freqBandMatchingRadios = new ArrayList<>();
            // Lenient matching is tried only in the else branch, so it only catches a 5 GHz
            // measured radio for a 6 GHz target.
            for (var measuredWifiRadio : measuredAccessPoint.getMeasuredWifiRadios()) {
                if (measuredWifiRadio.getFrequencyBand().equals(targetSimulatedWifiRadio.getFrequencyBand())) {
                    strictMatchingRadios.add(measuredWifiRadio);
                } else {
                    if (isLenientFrequencyBandMatch(measuredWifiRadio.getFrequencyBand(), targetSimulatedWifiRadio.getFrequencyBand())) {
                        freqBandMatchingRadios.add(measuredWifiRadio);
                    }
                }
            }

            // Do strict or lenient frequency matching, starting with strict
            List<MeasuredWifiRadio> matchingRadios;
            // Strict matches win outright; lenient matches are used only when no measured radio
            // shares the exact band, e.g. a 6 GHz target with only 5 GHz measured radios uses
            // those 5 GHz radios.
            if (!strictMatchingRadios.isEmpty()) {
                matchingRadios = strictMatchingRadios;
            } else {
                matchingRadios = freqBandMatchingRadios;
            }
            if (matchingRadios.isEmpty()) {
                continue;
            }

            // Gather representative radio
            SimulatedWifiRadio targetRepresentativeRadio = null;
            SimulatedWifiRadio strictTargetRepresentativeRadio = null;
            // The first exact-band representative ends the search; otherwise the last lenient
            // match seen is kept.
            for (var representativeSimulatedWifiRadio : representativeAccessPoint.getSimulatedWifiRadios()) {
                if (representativeSimulatedWifiRadio.getFrequencyBand().equals(targetSimulatedWifiRadio.getFrequencyBand())) {
                    strictTargetRepresentativeRadio = representativeSimulatedWifiRadio;
                    break;
                } else {
                    if (isLenientFrequencyBandMatch(representativeSimulatedWifiRadio.getFrequencyBand(), targetSimulatedWifiRadio.getFrequencyBand())) {
                        targetRepresentativeRadio = representativeSimulatedWifiRadio;
                    }
                }
            }
            if (strictTargetRepresentativeRadio != null) {
                targetRepresentativeRadio = strictTargetRepresentativeRadio;
            }

            // If the target representative radio is not null we can generate a radio transition unit
            if (targetRepresentativeRadio != null) {
                // The counter is read and advanced only when a unit is actually built, so skipped
                // target radios do not use up a MAC.
                MACAddress targetRadioMac = generateMACAddressForRadio(radioIndex.get());
                incrementRadioCounter();

                // Generate transmitters for radios
                RadioSignalPropagation3D representativeTransmitter = this.generateTransmitterForRadio(targetRepresentativeRadio);
                // Both transmitters go through the same conversion and rotation, so their gains
                // differ only by the radios' antenna settings.
                RadioSignalPropagation3D outputTransmitter = this.generateTransmitterForRadio(targetSimulatedWifiRadio);

                // Place the transmitter at the highest known antenna height of the matching radios
                FloorPoint targetRepresentativeRadioPosition = matchingRadios
                        .stream()
                        .filter(mwr -> mwr.getAntennaHeight().isKnown())
                        .map(mwr -> mwr.getAntennaHeight().toMetres())
                        .max(Comparator.naturalOrder())
                        .map(maxHeight -> this.accessPointPositionInModel.copyWithHeight(maxHeight))
                        .orElse(this.accessPointPositionInModel);

                // Add RadioTransitionUnit
                RadioTransitionUnit radioTransitionUnit = new RadioTransitionUnit(
                        targetRadioMac,
                        targetSimulatedWifiRadio,
                        representativeTransmitter,
                        outputTransmitter,
                        targetRepresentativeRadioPosition,
                        transitionTime);

                // For each matching measured radio, we need the associated AccessPointMeasurements in order to
                // create output AccessPointMeasurements and thus an output radio.
                matchingRadios
                        .stream()
                        .flatMap(MeasuredRadio::accessPointMeasurements)
                        .forEach(accessPointMeasurement -> {
                            // The same measured measurement may already map to units from earlier
                            // target radios; the set keeps all of them.
                            measuredApmToRadioTransitionUnitsMap.computeIfAbsent(
                                    accessPointMeasurement,
                                    k -> new HashSet<>()
                            ).add(radioTransitionUnit);
                            // This may change the target radio's channel as a side effect, so the
                            // order of measurements affects the channel of later generated
                            // measurements.
                            radioTransitionUnit.generateAndAssociateAccessPointMeasurement(accessPointMeasurement);
                        });

                radioTransitionUnits.add(radioTransitionUnit);
            }
        }
        // Empty result means the generated access point would have no radios, and
        // generateTargetAccessPoint must not then be called.
        return !radioTransitionUnits.isEmpty();
    }

    public FloorPoint getModelPosition()
    {
        return this.accessPointPositionInModel;
    }

    /**
     * Wraps the counter so it fits in one MAC octet: at 255, incrementAndGet yields 256, which is
     * above 0xFF, so it resets to 0 and the 257th radio reuses index 0.
     */
    private void incrementRadioCounter()
    {
        if (this.radioIndex.incrementAndGet() > 0xFF) {
            this.radioIndex.set(0);
        }
    }

    private MACAddress generateMACAddressForRadio(int radioIndex)
    {
        // Copies the shared static array so filling in the indices never changes MAC_START itself.
        int[] macStart = Arrays.copyOf(MAC_START, MAC_START.length);
        macStart[ACCESS_POINT_PRIMARY_INDEX] = this.accessPointMacPrimaryIndex;
        macStart[ACCESS_POINT_SECONDARY_INDEX] = this.accessPointMacSecondaryIndex;
        macStart[RADIO_INDEX] = radioIndex;
        return MACAddress.from(macStart);
    }

    /**
     * Converts the simulated radio's antenna into world orientation using offsetRad and wraps it
     * in a fresh propagation model with only the transmitter antenna set.
     */
    private RadioSignalPropagation3D generateTransmitterForRadio(SimulatedWifiRadio simulatedWifiRadio)
    {
        PhysicalSignalSourceAntennaProperties targetRepresentativeAntenna = AccessPointMapper.getPhysicalSignalSourceAntennaProperties(simulatedWifiRadio);
        var radioAntenna = this.antennaGainService.getWorldAntenna(targetRepresentativeAntenna, offsetRad);
        RadioSignalPropagation3D transmitter = new RadioSignalPropagation3D();
        transmitter.setTransmitterAntenna(radioAntenna);
        return transmitter;
    }

    /**
     * Each unit becomes one measured radio, in the set's iteration order; the rest of the metadata
     * is copied from the measured access point and the vendor model from the target access point.
     */
    public AccessPoint generateTargetAccessPoint()
    {
        List<MeasuredWifiRadio> wifiRadios = this.radioTransitionUnits
                .stream()
                .map(this::createRadioFromTransitionUnit)
                .collect(Collectors.toList());
        AccessPoint accessPoint = AccessPoint.withWifiRadios(new ID(), wifiRadios);

        // The name is set after the radios are attached because it is derived from the new access
        // point's measurements.
        accessPoint.getAccessPointNote().setName(getDefaultNetworkSimulatorAccessPointName(accessPoint));
        accessPoint.setMyAccessPoint(false);
        accessPoint.setPosition(this.measuredAccessPoint.getPosition());
        accessPoint.setApVendorModel(this.targetAccessPoint.getApVendorModel());
        accessPoint.setColor(this.measuredAccessPoint.getColor());
        // Notes are copied only when present, leaving the new note's default otherwise.
        if (this.measuredAccessPoint.getAccessPointNote().containsNotes()) {
            accessPoint.getAccessPointNote().setNotes(
                    this.measuredAccessPoint.getAccessPointNote().copyNotes()
            );
        }
        this.measuredAccessPoint.getTags().forEach(k -> accessPoint.setTag(k.getKey(), k.getValue()));
        return accessPoint;
    }

    /**
     * Wraps all target measurements of one unit in a measured radio.
     */
    private MeasuredWifiRadio createRadioFromTransitionUnit(RadioTransitionUnit radioTransitionUnit)
    {
        MeasuredWifiRadio outputRadio = MeasuredWifiRadio.createWithMeasurements(radioTransitionUnit.getAllTargetAccessPointMeasurements());
        // The antenna height is set only when it differs from the default, so a unit placed at
        // default height keeps the radio's own default.
        if (!radioTransitionUnit.getRadioHeight().equals(AbstractSimulatedRadio.DEFAULT_ANTENNA_HEIGHT)) {
            outputRadio.setAntennaHeight(radioTransitionUnit.getRadioHeight());
        }
        return outputRadio;
    }

    /**
     * Needs at least one measurement; with none, Optional.get throws NoSuchElementException.
     */
    private String getDefaultNetworkSimulatorAccessPointName(AccessPoint accessPoint)
    {
        // Picks the lowest MAC under the comparator and takes its last two octets, which for
        // generated MACs are the primary index and the radio counter.
        String macSuffix = accessPoint
                .accessPointMeasurements()
                .min(MeasurementGroupResetOperation.ascendingMacsWithinVendorOUIsFirst())
                .get()
                .getMac()
                .getLastTwoOctetsAsString();
        return NETWORK_SIMULATOR_AP_DEFAULT_NAME_PREFIX + " AP-" + macSuffix;
    }

    /**
     * Not symmetric: a 5 GHz measured radio matches a 6 GHz target, but a 6 GHz measured radio
     * does not match a 5 GHz target.
     */
    public static boolean isLenientFrequencyBandMatch(FrequencyBand measured, FrequencyBand target)
    {
        return measured.equals(target) || (measured.equals(FrequencyBand.FIVE) && target.equals(FrequencyBand.SIX));
    }

    public boolean requiresChannelPlan()
    {
        return requiresChannelPlan;
    }

    /**
     * Returns null for a measurement that no unit used, since this is a plain HashMap lookup.
     */
    public Set<RadioTransitionUnit> getRadioTransitionUnitsFor(
            AccessPointMeasurement accessPointMeasurement)
    {
        return this.measuredApmToRadioTransitionUnitsMap.get(accessPointMeasurement);
    }

    /**
     * Returns the map's live key set, so it reflects later additions and removing from it removes
     * the mapping.
     */
    public Set<AccessPointMeasurement> getAssociatedAccessPointMeasurements()
    {
        return this.measuredApmToRadioTransitionUnitsMap.keySet();
    }

    /**
     * Reads back the value generateMACAddressForRadio wrote at octet 4.
     */
    public static Integer getPrimaryIndexFromMac(MACAddress mac)
    {
        return mac.toArray()[ACCESS_POINT_PRIMARY_INDEX];
    }

    /**
     * Reads back the value generateMACAddressForRadio wrote at octet 3.
     */
    public static Integer getSecondaryIndexFromMac(MACAddress mac)
    {
        return mac.toArray()[ACCESS_POINT_SECONDARY_INDEX];
    }

    private static AntennaType createElevationNormalized(AntennaType antennaType)
    {
        return new AntennaType(
                new ID(),
                antennaType.getName(),
                antennaType.isDirectional(),
                antennaType.getFrequencyBand(),
                antennaType.getAccessPointVendorModel(),
                antennaType.getWcsMapping(),
                antennaType.getDefaultTiltAngle(),
                antennaType.getHorizontalPlane(),
                normalizeElevationPlane(antennaType.getElevationPlane()),
                antennaType.getManufacturerMaximumGain(),
                antennaType.getAntennaTechnology(),
                antennaType.getDefaultMounting(),
                antennaType.getApCoupling()
        );
    }
    
    private static Plane normalizeElevationPlane(Plane elevationPlane)
    {
        // Fast return
        if (elevationPlane.getType().equals(Plane.Type.Azimuth)) {
            return elevationPlane;
        }

        // Get zenith angle
        double zenith = AngleMath.checkAngleDegrees(elevationPlane.getAlignment().toDegreeValue() - 90);

        // Get gains
        Map<Double, Double> dbiByAngle = elevationPlane.getGains()
                .stream()
                .collect(Collectors.toMap(Gain::getAngle, Gain::getDBi));

        // Normalize gains
        List<Gain> gains = new ArrayList<>();
        for (Gain gain : elevationPlane.getGains()) {
            double normalizedGainAngle = AngleMath.checkAngleDegrees(gain.getAngle() - zenith);

            if (normalizedGainAngle == 0 || normalizedGainAngle == 180) {
                gains.add(gain);
            } else if (normalizedGainAngle > 0 && normalizedGainAngle < 180) {
                double mirroredNormalizedGainAngle = AngleMath.checkAngleDegrees(360 - normalizedGainAngle + zenith);
                if (dbiByAngle.containsKey(mirroredNormalizedGainAngle)) {
                    double averaged = (dbiByAngle.get(gain.getAngle()) + dbiByAngle.get(mirroredNormalizedGainAngle)) / 2.0;
                    gains.add(new Gain(gain.getAngle(), averaged));
                    gains.add(new Gain(mirroredNormalizedGainAngle, averaged));
                }
            }
        }

        // Sort in place
        gains.sort(Comparator.comparingDouble(Gain::getAngle));

        // Create
        return new Plane(elevationPlane.getAlignment(), gains, elevationPlane.getType(), elevationPlane.getScaleMin(), elevationPlane.getScaleMax());
    }

    // Inner Types
    public static class RadioTransitionUnit {
        /**
         * Generated MAC shared by every target measurement this unit creates.
         */
        private final MACAddress macAddress;
        /**
         * Shared with the target access point, so channel changes made here are visible through
         * that access point.
         */
        private final SimulatedWifiRadio targetRadio;
        private final RadioSignalPropagation3D representativeTransmitter;
        private final RadioSignalPropagation3D targetTransmitter;
        /**
         * Pairs each measured measurement with the target measurement made from it;
         * generateTargetMeasurement relies on this pairing.
         */
        private final Map<AccessPointMeasurement, AccessPointMeasurement> measuredApmToTargetApmMap;
        /**
         * Place both transmitters are evaluated from; its height is the highest known measured
         * antenna height or the model position's own height.
         */
        private final FloorPoint transmitterPoint;
        private final TimePoint transitionTime;

        public RadioTransitionUnit(
                MACAddress macAddress,
                SimulatedWifiRadio targetRadio,
                RadioSignalPropagation3D representativeTransmitter,
                RadioSignalPropagation3D targetTransmitter,
                FloorPoint targetRepresentativeRadioPosition,
                TimePoint transitionTime)
        {
            this.macAddress = macAddress;
            this.targetRadio = targetRadio;
            this.representativeTransmitter = representativeTransmitter;
            this.targetTransmitter = targetTransmitter;
            this.measuredApmToTargetApmMap = new HashMap<>();
            this.transmitterPoint = targetRepresentativeRadioPosition;
            this.transitionTime = transitionTime;
        }

        /**
         * Must be called for a measured measurement before generateTargetMeasurement is called
         * with it.
         */
        void generateAndAssociateAccessPointMeasurement(AccessPointMeasurement measuredAccessPointMeasurement)
        {
            AccessPointMeasurement targetAccessPointMeasurement = generateTargetAccessPointMeasurement(measuredAccessPointMeasurement);
            this.measuredApmToTargetApmMap.put(measuredAccessPointMeasurement, targetAccessPointMeasurement);
        }

        /**
         * Returns the map's live values view, not a copy.
         */
        public Collection<AccessPointMeasurement> getAllTargetAccessPointMeasurements()
        {
            return this.measuredApmToTargetApmMap.values();
        }

        /**
         * Builds a target measurement that keeps the measured network, security and supported
         * rates but uses the generated MAC, the target radio's channel and bands, and the
         * transition time.
         */
        private AccessPointMeasurement generateTargetAccessPointMeasurement(AccessPointMeasurement
                accessPointMeasurement)
        {
            Channel measuredChannel = accessPointMeasurement.getChannel();
            // Adopts the measured channel only when it is on the target radio's band, e.g.
            // measured channel 36 with a 5 GHz target on channel 44 switches the radio to 36,
            // while a 6 GHz target keeps its own channel.
            if (measuredChannel.getFrequencyBand().equals(this.targetRadio.getFrequencyBand())
                    && !measuredChannel.equals(this.targetRadio.getChannel())) {
                this.targetRadio.setChannel(measuredChannel);
            }

            // Create AccessPointMeasurement
            AccessPointMeasurement targetAccessPointMeasurement = this.targetRadio.createAccessPointMeasurement();

            // Carry over the measured supported rates
            InformationElement measuredAccessPointMeasurementSupportRates = accessPointMeasurement.getInformationElement(SupportedRatesInformationElement.class);
            InformationElement measuredAccessPointMeasurementExtendedSupportRates = accessPointMeasurement.getInformationElement(ExtendedSupportedRatesInformationElement.class);
            // A set so that rates equal to ones already in the target's elements are not added
            // twice.
            var ies = new HashSet<>(targetAccessPointMeasurement.getInformationElements());
            // Either rate element may be absent from the measured measurement, in which case the
            // target's own elements are kept unchanged.
            if (measuredAccessPointMeasurementSupportRates != null) {
                ies.add(measuredAccessPointMeasurementSupportRates);
            }
            if (measuredAccessPointMeasurementExtendedSupportRates != null) {
                ies.add(measuredAccessPointMeasurementExtendedSupportRates);
            }

            return new AccessPointMeasurement(
                    this.macAddress,
                    Optional.of(accessPointMeasurement.getNetwork()),
                    targetAccessPointMeasurement.getChannel(),
                    targetAccessPointMeasurement.getAllWlanBands(),
                    Optional.of(accessPointMeasurement.getSecurity()),
                    this.transitionTime,
                    targetAccessPointMeasurement.getInformationElementBytes(),
                    ies);
        }

        /**
         * New signal equals measured dBm plus the channel path-loss difference plus the gain
         * difference, e.g. -60 dBm with 1.5 dB more path loss at the target frequency and a
         * simulated gain 2 dB above the representative's gives -60 - 1.5 + 2 = -59.5 dBm.
         */
        public Measurement generateTargetMeasurement(
                StationMeasurement stationMeasurement,
                AccessPointMeasurement measuredMeasurement,
                Point targetStationPoint)
        {
            // Get the paired measured and target measurements
            AccessPointMeasurement measuredAccessPointMeasurement = measuredMeasurement;
            // Null when the measured measurement was never associated with this unit, which makes
            // the following getChannel call throw.
            AccessPointMeasurement targetAccessPointMeasurement = this.measuredApmToTargetApmMap.get(measuredAccessPointMeasurement);

            // Path loss difference between the measured and the target channel
            var relativeGainPhysics = deltaFromChannel(
                    measuredAccessPointMeasurement.getChannel(),
                    targetAccessPointMeasurement.getChannel());

            // Angles from the shared transmitter point to the station, relative to the
            // representative antenna's own azimuth and elevation.
            var relativeGainOptRep = AntennaAngleCalculator.anglesTo(
                    this.transmitterPoint.getPoint(),
                    targetStationPoint,
                    this.representativeTransmitter.getTransmitterAntennaAzimuthInDegrees(),
                    this.representativeTransmitter.getTransmitterAntennaElevationInDegrees());
            var relativeGainNormRep = this.representativeTransmitter.getTransmitterAntennaGain(relativeGainOptRep);

            // Same geometry, but relative to the target antenna's orientation, so only the antenna
            // patterns and orientations make the two gains differ.
            var relativeGainOptSim = AntennaAngleCalculator.anglesTo(
                    this.transmitterPoint.getPoint(),
                    targetStationPoint,
                    this.targetTransmitter.getTransmitterAntennaAzimuthInDegrees(),
                    this.targetTransmitter.getTransmitterAntennaElevationInDegrees());
            var relativeGainNormSim = this.targetTransmitter.getTransmitterAntennaGain(relativeGainOptSim);

            // Positive when the target antenna radiates more towards the station than the
            // representative did.
            var relativeGainDelta = relativeGainNormSim - relativeGainNormRep;

            // Compute new signal strength
            Power targetSignalStrength = Power.dBm(
                    stationMeasurement.getSignalStrength().dBmValue()
                            + relativeGainPhysics
                            + relativeGainDelta);

            // Create StationMeasurement
            StationMeasurement targetStationMeasurement = new StationMeasurement(
                    stationMeasurement.getTimestamp(),
                    targetSignalStrength,
                    stationMeasurement.getNoise(),
                    targetAccessPointMeasurement.getChannel());

            // Timestamp and noise come from the measured station reading; only signal strength and
            // channel change.
            return new DefaultMeasurement(targetAccessPointMeasurement, targetStationMeasurement);
        }

        /**
         * Positive when the target frequency loses less than the measured one, so moving to a
         * higher frequency lowers the result.
         */
        private static double deltaFromChannel(Channel measuredMeasurement, Channel targetMeasurement)
        {
            return RadioSignalPropagation3D.getBasePathLoss(measuredMeasurement.getPrimaryFrequency().toMegaHertz())
                    - RadioSignalPropagation3D.getBasePathLoss(targetMeasurement.getPrimaryFrequency().toMegaHertz());
        }

        /**
         * Treats the transmitter point's height as metres, matching the metre values used to place
         * it.
         */
        protected Length getRadioHeight()
        {
            return Length.metres(this.transmitterPoint.getHeight());
        }
    }
}
