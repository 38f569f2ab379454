/*
 * Binds the generic survey cleaner to BLE types: BdAddress keys, BleDeviceMeasurement
 * measurements, BleAdapterInformation adapters, MeasuredBleRadio radios and BleTrack tracks. The
 * constructor hands the measurement and adapter caches to the base class. It keeps the three
 * collaborators that the base class reaches through its abstract getters.
 */
package com.sellenia.support;

import com.sellenia.ble.address.BdAddress;
import com.sellenia.sitesurvey.model.NonBaseEntityIdCache;
import com.sellenia.sitesurvey.model.accesspoint.MeasuredBleRadio;
import com.sellenia.sitesurvey.model.ble.BleAdapterInformation;
import com.sellenia.sitesurvey.model.ble.BleDeviceMeasurement;
import com.sellenia.sitesurvey.model.ble.survey.recording.BleTrack;
import com.sellenia.sitesurvey.model.radio.RadioTypeRepository;
import com.sellenia.sitesurvey.model.survey.SurveyRepositoryBleRTS;
import com.sellenia.sitesurvey.model.survey.SurveyRepositoryRadioTechnologySupport;

public class BleSurveyCleaner extends RadioSurveyCleaner<BdAddress, BleDeviceMeasurement, BleAdapterInformation, MeasuredBleRadio, BleTrack> {

    /**
     * Source of the measured BLE radios whose measurement lists removeMeasurements prunes.
     */
    private final RadioTypeRepository<MeasuredBleRadio> radioTypes;
    /**
     * getDataRepository returns this as an AbstractAccessPointFactory, so BleAccessPointRepository
     * is a subtype of it. It detaches measurements from radios.
     */
    private final BleAccessPointRepository bleDataStore;
    /**
     * Survey-side BLE support that finds a unit's measurements and removes its tracks.
     */
    private final SurveyRepositoryBleRTS bleSupport;

    public BleSurveyCleaner(RadioTypeRepository<MeasuredBleRadio> radioTypes,
                            BleAccessPointRepository bleDataStore,
                            SurveyRepositoryBleRTS bleSupport,
                            NonBaseEntityIdCache<BleDeviceMeasurement> bleDeviceMeasurementCache,
                            NonBaseEntityIdCache<BleAdapterInformation> bleAdapterInformationCache) {
        super(bleDeviceMeasurementCache, bleAdapterInformationCache);
        this.radioTypes = radioTypes;
        this.bleDataStore = bleDataStore;
        this.bleSupport = bleSupport;
    }

    @Override
    public SurveyRepositoryRadioTechnologySupport<BleDeviceMeasurement, BleAdapterInformation, BleTrack> getRadioSupport() {
        return bleSupport;
    }

    @Override
    public RadioTypeRepository<MeasuredBleRadio> getRadioTypeRepository() {
        return radioTypes;
    }

    @Override
    protected AbstractAccessPointFactory<?, ?, MeasuredBleRadio, BleDeviceMeasurement, BleAdapterInformation, BleTrack> getDataRepository() {
        return bleDataStore;
    }
}
