/*
 * Matches Wi-Fi access point measurements to access points through a grouper built over the
 * editor's access point repository. Matching runs either as a dry run or in commit mode, which
 * creates parent access points. When a measurement is frozen or unfrozen, the editor's measurement
 * specs are updated to hold the new object in place of the old one. The class also builds sorted,
 * duplicate-free channel and network lists from the radios of the access points the editor
 * returns. It can also attach a list of measurements to a brand-new measured radio and access
 * point. State is shared with the base class through its editor and survey repository.
 */
package com.sellenia.support;

import com.domainlanguage.time.TimePoint;
import com.sellenia.core.grouping.vendorrules.AllEnabledVendorConfiguration;
import com.sellenia.sitesurvey.model.NonBaseEntityIdCache;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointRepository;
import com.sellenia.sitesurvey.model.accesspoint.MeasuredWifiRadio;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedWifiRadio;
import com.sellenia.sitesurvey.model.accesspoint.WifiRadio;
import com.sellenia.sitesurvey.model.accesspoint.grouping.AbstractBatchMeasurementGrouper.MatchInfo;
import com.sellenia.sitesurvey.model.accesspoint.grouping.CreatingMeasurementGrouper;
import com.sellenia.sitesurvey.model.common.survey.scanning.GenericDeviceMeasurement;
import com.sellenia.sitesurvey.model.radio.RadioTypeRepository;
import com.sellenia.sitesurvey.model.survey.SurveyRepository;
import com.sellenia.sitesurvey.model.survey.SurveyRepositoryRadioTechnologySupport;
import com.sellenia.sitesurvey.model.survey.recording.Track;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.Network;
import com.sellenia.wifi.ScanningUnit;
import com.sellenia.wifi.channel.Channel;

import java.text.Collator;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class AccessPointMeasurementRepository
        extends AbstractAccessPointFactory<MACAddress, SimulatedWifiRadio, MeasuredWifiRadio, AccessPointMeasurement, ScanningUnit, Track> {
    private final AccessPointRepository accessPointRepository;
    private final CreatingMeasurementGrouper grouper;

    protected AccessPointMeasurementRepository(AccessPointEditor editor,
            RadioTypeRepository<SimulatedWifiRadio> simulatedRadioRepository,
            RadioTypeRepository<MeasuredWifiRadio> measuredRadioRepository, SurveyRepository surveyRepository,
            NonBaseEntityIdCache<AccessPointMeasurement> measurementIdCache, CommandHistory commandHistory) {
        super(editor, simulatedRadioRepository, measuredRadioRepository, surveyRepository, measurementIdCache, commandHistory);
        this.accessPointRepository = editor.getAccessPointRepository();
        // The grouper is built once over the same repository the editor exposes, with every vendor
        // rule enabled, so all matching goes through this one instance.
        this.grouper = new CreatingMeasurementGrouper(accessPointRepository, new AllEnabledVendorConfiguration());
    }

    public Map<AccessPointMeasurement, AccessPoint> matchAccessPoints(List<AccessPointMeasurement> measurements) {
        // Dry-run form: the grouper is called with creation turned off and no empty-radio cleanup
        // follows.
        return matchAndGroup(measurements, false);
    }

    public Map<AccessPointMeasurement, AccessPoint> matchAndCommitAccessPoints(
            List<AccessPointMeasurement> measurements) {
        // Commit form: the grouper may create parent access points, and afterwards the editor
        // removes radios left empty.
        return matchAndGroup(measurements, true);
    }

    private Map<AccessPointMeasurement, AccessPoint> matchAndGroup(List<AccessPointMeasurement> measurements,
            boolean createAccessPoints) {
        // A hash set of the inputs makes each membership check below constant time, instead of a
        // scan of the list per match.
        List<MatchInfo> matchInfos = this.grouper.groupAndCreateParents(measurements, createAccessPoints);
        Set<AccessPointMeasurement> measurementSet = new HashSet<>(measurements);

        Map<AccessPointMeasurement, AccessPoint> result = new HashMap<>();
        for (MatchInfo info : matchInfos) {
            // Only matches for the measurements passed in are kept; any other entries the grouper
            // returns are dropped. If one measurement appears in two entries, the later entry's
            // owner wins.
            if (measurementSet.contains(info.accessPointMeasurement())) {
                result.put(info.accessPointMeasurement(),
                        info.existingRadio().getOwner());
            }
        }
        // Empty radios are removed only in commit mode, after grouping, so the cleanup sees the
        // final assignment of measurements.
        if (createAccessPoints) {
            editor.removeEmptyRadios();
        }
        return result;
    }

    @Override
    protected AccessPointMeasurement freezeMeasurement(AccessPointMeasurement m, TimePoint time) {
        AccessPointMeasurement frozen = m.freeze(time);
        // Exclude runs before include on purpose: if the frozen copy equals the original, the
        // reverse order would leave it excluded from the specs.
        editor.getMeasurementSpecs().excludeMeasurement(m);
        editor.getMeasurementSpecs().includeMeasurement(frozen);
        return frozen;
    }

    @Override
    protected AccessPointMeasurement unfreezeMeasurement(AccessPointMeasurement m) {
        AccessPointMeasurement unfrozen = m.unFreeze();
        // Same exclude-then-include order as freezing, for the same reason.
        editor.getMeasurementSpecs().excludeMeasurement(m);
        editor.getMeasurementSpecs().includeMeasurement(unfrozen);
        return unfrozen;
    }

    @Override
    protected AccessPoint createAccessPoint(Iterable<AccessPointMeasurement> sources) {
        // Each new access point gets exactly one measured radio, built from all the given source
        // measurements.
        return AccessPoint.withMeasuredRadio(MeasuredWifiRadio.createWithMeasurements(sources));
    }

    public Stream<WifiRadio> wifiRadios() {
        return editor.getAccessPoints(false).stream().flatMap(AccessPoint::wifiRadios);
    }

    public List<Channel> getChannels() {
        // The TreeSet sorts channels by their natural order and merges duplicates reported by
        // several radios into one entry.
        TreeSet<Channel> channels = new TreeSet<>();
        wifiRadios().forEach(radio -> radio.appendChannels(channels));
        return new ArrayList<>(channels);
    }

    public List<Network> getNetworks() {
        // Networks are deduplicated with equals and then sorted by their toString text, using a
        // collator for the default locale.
        return wifiRadios().flatMap(WifiRadio::accessPointMeasurements).map(AccessPointMeasurement::getNetwork)
                .distinct()
                .sorted((l, r) -> Collator.getInstance().compare(l.toString(), r.toString()))
                .collect(Collectors.toList());
    }

    @Override
    protected SurveyRepositoryRadioTechnologySupport<AccessPointMeasurement, ScanningUnit, Track> getRadioTechnologySupport() {
        return surveyRepository.getWifiSupport();
    }

    public void addMeasurementsToNewRadio(List<AccessPointMeasurement> measurements) {
        // The radio and the access point each get a fresh ID. The access point is added to the
        // repository only after every measurement has been attached to the radio.
        MeasuredWifiRadio measuredWifiRadio = new MeasuredWifiRadio(new ID());
        AccessPoint accessPoint = AccessPoint.withWifiRadios(new ID(), List.of(measuredWifiRadio));
        measurements.forEach(measurement -> measuredWifiRadio.addMeasurement((GenericDeviceMeasurement) measurement, true));

        accessPointRepository.add(accessPoint);
    }

}
