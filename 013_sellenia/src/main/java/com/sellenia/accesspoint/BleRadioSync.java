/*
 * Binds the generic radio synchronisation to Bluetooth Low Energy types: addresses are BdAddress
 * values, measurements are BleDeviceMeasurement, scanning units are BleAdapterInformation and
 * tracks are BleTrack. The three collaborators given to the constructor come back unchanged from
 * the overriding getters. The base class calls those getters while removing scanning units, so its
 * logic for pruning measurements from radios runs on the BLE repositories without any code of its
 * own here.
 */
package com.sellenia.accesspoint;

import com.sellenia.ble.address.BdAddress;
import com.sellenia.sitesurvey.model.NonBaseEntityIdCache;
import com.sellenia.sitesurvey.model.accesspoint.MeasuredBleRadio;
import com.sellenia.sitesurvey.model.ble.BleAdapterInformation;
import com.sellenia.sitesurvey.model.ble.BleDeviceMeasurement;
import com.sellenia.sitesurvey.model.ble.survey.recording.BleTrack;
import com.sellenia.sitesurvey.model.radio.RadioTypeRepository;
import com.sellenia.sitesurvey.model.survey.SurveyRepositoryBleRTS;
import com.sellenia.sitesurvey.model.survey.SurveyRepositoryRadioTechnologySupport;

public class BleRadioSync extends RadioTechnologySync<BdAddress, BleDeviceMeasurement, BleAdapterInformation, MeasuredBleRadio, BleTrack> {


    private final RadioTypeRepository<MeasuredBleRadio> radioRepository;

    private final BleAccessPointService measurementSupport;

    private final SurveyRepositoryBleRTS bleSurveyRepository;

    public BleRadioSync(RadioTypeRepository<MeasuredBleRadio> radioRepository,
                        BleAccessPointService measurementSupport,
                        SurveyRepositoryBleRTS bleSurveyRepository,
                        NonBaseEntityIdCache<BleDeviceMeasurement> measurementCache,
                        NonBaseEntityIdCache<BleAdapterInformation> deviceCache) {
        // The two caches go to the base class, which hands them out through getMeasurementCache
        // and getDeviceCache.
        super(measurementCache, deviceCache);

        this.radioRepository = radioRepository;
        this.measurementSupport = measurementSupport;
        this.bleSurveyRepository = bleSurveyRepository;
    }


    @Override
    public SurveyRepositoryRadioTechnologySupport<BleDeviceMeasurement, BleAdapterInformation, BleTrack> getRadioTechnologySupport() {
        return bleSurveyRepository;
    }

    @Override
    public RadioTypeRepository<MeasuredBleRadio> getRadioTypeRepository() {
        return radioRepository;
    }

    @Override
    protected AccessPointAssigner<?, ?, MeasuredBleRadio, BleDeviceMeasurement, BleAdapterInformation, BleTrack> getSyncAdapter() {
        // The BLE access point service acts as the assigner that detaches a measurement from a
        // measured BLE radio.
        return measurementSupport;
    }
}
