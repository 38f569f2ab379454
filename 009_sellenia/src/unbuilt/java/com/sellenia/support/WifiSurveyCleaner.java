/*
 * Binds the generic survey cleaner to Wi-Fi types: MACAddress keys, AccessPointMeasurement
 * measurements, ScanningUnit devices, MeasuredWifiRadio radios and Track tracks. The constructor
 * passes the measurement and scanning-unit caches to the base class. It keeps the three
 * collaborators that the base class reaches through its abstract getters.
 */
package com.sellenia.support;

import com.sellenia.sitesurvey.model.NonBaseEntityIdCache;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.accesspoint.MeasuredWifiRadio;
import com.sellenia.sitesurvey.model.radio.RadioTypeRepository;
import com.sellenia.sitesurvey.model.survey.SurveyRepositoryRadioTechnologySupport;
import com.sellenia.sitesurvey.model.survey.SurveyRepositoryWifiRTS;
import com.sellenia.sitesurvey.model.survey.recording.Track;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.ScanningUnit;

public class WifiSurveyCleaner extends RadioSurveyCleaner<MACAddress, AccessPointMeasurement, ScanningUnit, MeasuredWifiRadio, Track> {

    /**
     * Source of the measured Wi-Fi radios whose measurement lists removeMeasurements prunes.
     */
    private final RadioTypeRepository<MeasuredWifiRadio> radioTypes;
    /**
     * getDataRepository returns this as an AbstractAccessPointFactory, so
     * AccessPointMeasurementRepository is a subtype of it. It detaches measurements from radios.
     */
    private final AccessPointMeasurementRepository wifiDataStore;
    /**
     * Survey-side Wi-Fi support that finds a unit's measurements and removes its tracks.
     */
    private final SurveyRepositoryWifiRTS wifiSupport;

    public WifiSurveyCleaner(RadioTypeRepository<MeasuredWifiRadio> radioTypes,
                             AccessPointMeasurementRepository wifiDataStore,
                             SurveyRepositoryWifiRTS wifiSupport,
                             NonBaseEntityIdCache<AccessPointMeasurement> accessPointMeasurementCache,
                             NonBaseEntityIdCache<ScanningUnit> scanningUnitCache) {
        super(accessPointMeasurementCache, scanningUnitCache);
        this.radioTypes = radioTypes;
        this.wifiDataStore = wifiDataStore;
        this.wifiSupport = wifiSupport;
    }

    @Override
    public SurveyRepositoryRadioTechnologySupport<AccessPointMeasurement, ScanningUnit, Track> getRadioSupport() {
        return wifiSupport;
    }

    @Override
    public RadioTypeRepository<MeasuredWifiRadio> getRadioTypeRepository() {
        return radioTypes;
    }

    @Override
    protected AbstractAccessPointFactory<?, ?, MeasuredWifiRadio, AccessPointMeasurement, ScanningUnit, Track> getDataRepository() {
        return wifiDataStore;
    }
}
