/*
 * Specialises AccessPointAssigner for BLE by plugging in BLE device measurements, radios, adapter
 * information and tracks. It reads radios from both the simulated and the measured radio type
 * repositories. A new measurement goes to an existing measured radio whose address list contains
 * the measurement's MAC, and otherwise the base class creates an access point from it. The
 * overrides tell the base class where the BLE survey data lives, how to freeze and unfreeze a
 * measurement, and how to wrap measurements in a new access point with a measured radio.
 */
package com.sellenia.accesspoint;

import com.domainlanguage.time.TimePoint;
import com.sellenia.ble.address.BdAddress;
import com.sellenia.sitesurvey.model.NonBaseEntityIdCache;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.BleRadio;
import com.sellenia.sitesurvey.model.accesspoint.MeasuredBleRadio;
import com.sellenia.sitesurvey.model.ble.BleAdapterInformation;
import com.sellenia.sitesurvey.model.ble.BleDeviceMeasurement;
import com.sellenia.sitesurvey.model.ble.survey.recording.BleTrack;
import com.sellenia.sitesurvey.model.common.survey.scanning.GenericDeviceMeasurement;
import com.sellenia.sitesurvey.model.radio.RadioTypeRepository;
import com.sellenia.sitesurvey.model.survey.SurveyRepository;
import com.sellenia.sitesurvey.model.survey.SurveyRepositoryRadioTechnologySupport;

import java.util.Optional;
import java.util.stream.Stream;

public class BleAccessPointService extends AccessPointAssigner<BdAddress, BleRadio, MeasuredBleRadio, BleDeviceMeasurement, BleAdapterInformation, BleTrack> {

    protected BleAccessPointService(AccessPointService accessPointService,
                                    RadioTypeRepository simulatedRadioTypes,
                                    RadioTypeRepository measuredRadioTypes,
                                    SurveyRepository surveyRepository,
                                    NonBaseEntityIdCache entityIdCache,
                                    CommandHistory commandHistory) {
        super(accessPointService, simulatedRadioTypes,
                measuredRadioTypes, surveyRepository, entityIdCache, commandHistory);
    }

    public Stream<BleRadio> getBleRadios() {
        // Simulated radios come first in the combined stream. Each element is cast to BleRadio
        // only as the stream is consumed, so both repositories are expected to hold BLE radios
        // here.
        Stream<BleRadio> bleSimulatedRadios = simulatedRadioTypes.radios().map(BleRadio.class::cast);
        Stream<BleRadio> bleMeasuredRadios = measuredRadioTypes.radios().map(BleRadio.class::cast);
        return Stream.concat(bleSimulatedRadios, bleMeasuredRadios);
    }

    public AccessPoint addBleMeasurement(BleDeviceMeasurement measurement) {
        // Only measured radios are searched. A radio matches when any of its BSSID values equals
        // the measurement's MAC, and if several match, findAny may return any one of them.
        Optional<MeasuredBleRadio> radio = getBleRadios().filter(r -> !r.isSimulated())
                .map(MeasuredBleRadio.class::cast)
                .filter(r -> r.bssIdValues().anyMatch(address -> address.equals(measurement.getMac())))
                .findAny();
        if (radio.isPresent()) {
            // found existing radio
            radio.get().addMeasurement(measurement, true);
            // The measurement joins the matching radio and that radio's owning access point is
            // returned, so no new access point is created.
            return radio.get().getOwner();
        }
        // No radio knows this MAC, so the base class builds a new access point from the
        // measurement.
        return addAccessPointFromMeasurements(measurement);
    }

    @Override
    protected SurveyRepositoryRadioTechnologySupport<BleDeviceMeasurement, BleAdapterInformation, BleTrack> getRadioTechnologySupport() {
        return surveyRepository.getBleSupport();
    }

    @Override
    protected BleDeviceMeasurement freezeMeasurement(BleDeviceMeasurement measurement, TimePoint timeNow) {
        return measurement.freeze(timeNow);
    }

    @Override
    protected AccessPoint createAccessPoint(Iterable<BleDeviceMeasurement> bleDeviceMeasurements) {
        return AccessPoint.withMeasuredRadio(MeasuredBleRadio.createWithMeasurements(bleDeviceMeasurements));
    }

    @Override
    protected BleDeviceMeasurement cloneMeasurement(BleDeviceMeasurement bleDeviceMeasurement) {
        // Clones are produced with unFreeze, which pairs with the freeze call used in
        // freezeMeasurement.
        return bleDeviceMeasurement.unFreeze();
    }
}
