/*
 * Feeds Wi-Fi access point measurements into the access point model. The grouper first checks
 * whether a measurement belongs to an existing measured radio; otherwise a new access point is
 * created from it. The grouper is built once from the access point repository and the grouping
 * logic factory, and that factory also drives radio combination and is handed out to callers. The
 * base class's freezing and cloning hooks map onto AccessPointMeasurement.freeze and unFreeze.
 * Queries list channels and networks over both simulated and measured radios.
 */
package com.sellenia.accesspoint;

import com.domainlanguage.time.TimePoint;
import com.sellenia.sitesurvey.model.NonBaseEntityIdCache;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.accesspoint.MeasuredWifiRadio;
import com.sellenia.sitesurvey.model.accesspoint.RadioCombinationService;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedWifiRadio;
import com.sellenia.sitesurvey.model.accesspoint.WifiRadio;
import com.sellenia.sitesurvey.model.accesspoint.grouping.DefaultMeasurementGrouper;
import com.sellenia.sitesurvey.model.accesspoint.grouping.GroupingLogicFactory;
import com.sellenia.sitesurvey.model.common.survey.scanning.GenericDeviceMeasurement;
import com.sellenia.sitesurvey.model.radio.RadioTypeRepository;
import com.sellenia.sitesurvey.model.survey.SurveyRepository;
import com.sellenia.sitesurvey.model.survey.SurveyRepositoryRadioTechnologySupport;
import com.sellenia.sitesurvey.model.survey.recording.Track;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.Network;
import com.sellenia.wifi.ScanningUnit;
import com.sellenia.wifi.channel.Channel;

import java.text.Collator;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * A survey repository implementation where access point measurements are run through a grouping algorithm
 * and combined with existing access point instances if applicable.
 */
public class GroupingSurveyRepository extends AccessPointAssigner {

    /**
     * Holds the grouping logic factory; getGroupingLogicFactory and combineRadios2 cast it back
     * out of the grouper.
     */
    private final DefaultMeasurementGrouper grouper;

    protected GroupingSurveyRepository(
            AccessPointService accessPointService,
            RadioTypeRepository<SimulatedWifiRadio> simulatedRadioTypes,
            RadioTypeRepository<MeasuredWifiRadio> measuredRadioTypes,
            SurveyRepository surveyRepository,
            NonBaseEntityIdCache<AccessPointMeasurement> measurementIdCache,
            GroupingLogicFactory groupingLogicFactory,
            CommandHistory commandHistory) {
        super(
                accessPointService, simulatedRadioTypes, measuredRadioTypes,
                surveyRepository, measurementIdCache, commandHistory);
        this.grouper = new DefaultMeasurementGrouper(
                accessPointService.getAccessPointRepository(),
                groupingLogicFactory);
    }

    @Override
    protected GenericDeviceMeasurement cloneMeasurement(GenericDeviceMeasurement measurement) {
        // A clone here is the unfrozen form of the measurement; input that is not an
        // AccessPointMeasurement fails the cast with ClassCastException.
        return unfreezeMeasurement((AccessPointMeasurement) measurement);
    }

    @Override
    protected GenericDeviceMeasurement freezeMeasurement(GenericDeviceMeasurement measurement, TimePoint timePoint) {
        // The cast makes overload resolution pick the AccessPointMeasurement version below instead
        // of recursing into this override.
        return freezeMeasurement((AccessPointMeasurement) measurement, timePoint);
    }

    public AccessPoint addMeasurement(AccessPointMeasurement measurement) {
        // The suggested group is cast to MeasuredWifiRadio, and null means no existing radio fits.
        MeasuredWifiRadio radio = (MeasuredWifiRadio) grouper.suggestGroup(measurement);
        if (radio != null) {
            radio.addMeasurement(measurement, true);
            // Returns the access point that owns the radio the measurement joined.
            return radio.getOwner();
        }
        else {
            return addAccessPointFromMeasurements(measurement);
        }
    }

    public void removeMeasurementsByMac(MeasuredWifiRadio radio, MACAddress macAddress) {
        // Example: a radio with 5 measurements, 2 from macAddress, loses those 2, and they become
        // a new access point; if all 5 match, nothing changes.
        List<AccessPointMeasurement> measurements = radio.findMeasurementsByMac(macAddress);
        if (measurements.size() == radio.measurementCount()) {
            // All measurements from this radio would be removed, refuse to do that.
            return;
        }
        for (AccessPointMeasurement measurement : measurements) {
            radio.removeMeasurement(measurement);
        }
        addAccessPoint(measurements);
    }

    protected AccessPointMeasurement freezeMeasurement(AccessPointMeasurement measurement, TimePoint freezeTimePoint) {
        return measurement.freeze(freezeTimePoint);
    }

    protected AccessPointMeasurement unfreezeMeasurement(AccessPointMeasurement measurement) {
        return measurement.unFreeze();
    }

    @Override
    protected AccessPoint createAccessPoint(Iterable measurements) {
        // Every new access point gets one measured radio built from the given measurements.
        return AccessPoint.withMeasuredRadio(MeasuredWifiRadio.createWithMeasurements(measurements));
    }

    public Stream<WifiRadio> streamAllRadios() {
        // Simulated radios come first in the stream, then measured ones.
        return Stream.concat(
                simulatedRadioTypes.radios().map(WifiRadio.class::cast),
                measuredRadioTypes.radios().map(WifiRadio.class::cast));
    }

    public List<Channel> listAllChannels() {
        // TreeSet drops duplicate channels and keeps Channel's natural order; each radio adds its
        // own channels.
        TreeSet<Channel> channels = new TreeSet<>();
        this.streamAllRadios().forEach(radio -> radio.appendChannels(channels));
        return new ArrayList<>(channels);
    }

    public List<Network> listAllNetworks() {
        // Networks are de-duplicated by equals, then ordered by their toString text with a
        // default-locale Collator.
        return this.streamAllRadios()
                .flatMap(WifiRadio::accessPointMeasurements)
                .map(AccessPointMeasurement::getNetwork)
                .distinct()
                .sorted((a, b) -> Collator.getInstance().compare(a.toString(), b.toString()))
                .collect(Collectors.toList());
    }

    @Override
    protected SurveyRepositoryRadioTechnologySupport<AccessPointMeasurement, ScanningUnit, Track> getRadioTechnologySupport() {
        // Measurements here are Wi-Fi, so the survey repository's Wi-Fi support is used.
        return this.surveyRepository.getWifiSupport();
    }

    public Stream<MeasuredWifiRadio> streamMeasuredRadios() {
        return measuredRadioTypes.stream().map(MeasuredWifiRadio.class::cast);
    }

    public void combineRadios2() {
        // Combines radios across every grouping logic the factory has used, over the access point
        // repository reached through accessPointModel.
        RadioCombinationService.createRadioCombinationServiceFrom(
                ((GroupingLogicFactory) grouper.getGroupingLogicFactory()).getAllUsedLogics(),
                accessPointModel.getAccessPointRepository())
                .combineRadios();
    }

    public GroupingLogicFactory getGroupingLogicFactory() {
        return (GroupingLogicFactory) grouper.getGroupingLogicFactory();
    }

}
