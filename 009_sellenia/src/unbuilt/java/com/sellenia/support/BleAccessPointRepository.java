/*
 * Finds and builds BLE access points from device measurements on top of
 * AbstractAccessPointFactory, drawing on one simulated and one measured radio type repository. A
 * new measurement is attached to an existing measured BLE radio whose addresses include the
 * measurement's MAC; otherwise the base class's getOrCreateAccessPointFor handles it. The freeze
 * and unFreeze overrides cast generic measurements to BleDeviceMeasurement and hand the work to
 * the measurement itself, so they accept only BLE measurements.
 */
package com.sellenia.support;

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

public class BleAccessPointRepository extends AbstractAccessPointFactory {

    protected BleAccessPointRepository(AccessPointEditor accessPoints, 
            RadioTypeRepository simulatedBleRadioRepository,
            RadioTypeRepository measuredBleRadioRepository,
            SurveyRepository surveyRepository, 
            NonBaseEntityIdCache nonBaseEntityIdCache,
            CommandHistory undoManager) {
        
        super(accessPoints, simulatedBleRadioRepository, measuredBleRadioRepository, surveyRepository, nonBaseEntityIdCache, undoManager);
    }

    /**
     * Simulated radios come first, then measured ones; each element of both streams must be a
     * BleRadio for the cast to succeed.
     */
    public Stream<BleRadio> radios() {
        return Stream.concat(simulatedRadioRepository.radios().map(BleRadio.class::cast), 
                measuredRadioRepository.radios().map(BleRadio.class::cast));
    }
    
    public AccessPoint findOrCreateAccessPoint(BleDeviceMeasurement measurement) {
        // Simulated radios are filtered out before the cast to MeasuredBleRadio. With findAny, if
        // several radios list the same MAC, any one of them may receive the measurement.
        Optional<MeasuredBleRadio> radio = radios().filter(r->!r.isSimulated()).map(MeasuredBleRadio.class::cast).filter((bleRadio)->{
            Stream<BdAddress> mac = bleRadio.bssIdValues();
            return mac.anyMatch(m->m.equals(measurement.getMac()));
        }).findAny();
        if(radio.isPresent()) {
            radio.get().addMeasurement(measurement, true);
            // Returns the owning access point, since callers need the point rather than the radio.
            return radio.get().getOwner();
        }
        return getOrCreateAccessPointFor(measurement);
    }

    @Override
    protected SurveyRepositoryRadioTechnologySupport<BleDeviceMeasurement, BleAdapterInformation, BleTrack> getRadioTechnologySupport() {
        // The raw cast fits the BLE support to the generic type that the base class expects.
        return (SurveyRepositoryRadioTechnologySupport) surveyRepository.getBleSupport();
    }

    protected BleDeviceMeasurement freezeBleMeasurement(BleDeviceMeasurement measurement, TimePoint pv) {
        return measurement.freeze(pv);
    }

    @Override
    protected AccessPoint createAccessPoint(Iterable measurements) {
        // Wraps all the given measurements in one new measured BLE radio and a new access point
        // that holds it.
        return AccessPoint.withMeasuredRadio(MeasuredBleRadio.createWithMeasurements(measurements));
    }

    protected BleDeviceMeasurement unFreezeBleMeasurement(BleDeviceMeasurement bleDeviceMeasurement) {
        return bleDeviceMeasurement.unFreeze();
    }

    @Override
    protected GenericDeviceMeasurement unFreeze(GenericDeviceMeasurement measurement) {
        return unFreezeBleMeasurement((BleDeviceMeasurement)measurement);
    }

    @Override
    protected GenericDeviceMeasurement freeze(GenericDeviceMeasurement measurement, TimePoint pv) {
        return freezeBleMeasurement((BleDeviceMeasurement)measurement, pv);
    }
}
