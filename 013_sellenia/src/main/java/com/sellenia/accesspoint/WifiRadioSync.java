/*
 * Binds the generic radio synchronisation to Wi-Fi types: MAC addresses, access point
 * measurements, scanning units, measured Wi-Fi radios and tracks. The getters return the injected
 * radio repository, survey support and assigner unchanged. The base class uses them when scanning
 * units are removed from a survey.
 */
package com.sellenia.accesspoint;

import com.sellenia.sitesurvey.model.NonBaseEntityIdCache;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.accesspoint.MeasuredWifiRadio;
import com.sellenia.sitesurvey.model.radio.RadioTypeRepository;
import com.sellenia.sitesurvey.model.survey.SurveyRepositoryRadioTechnologySupport;
import com.sellenia.sitesurvey.model.survey.SurveyRepositoryWifiRTS;
import com.sellenia.sitesurvey.model.survey.recording.Track;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.ScanningUnit;

public class WifiRadioSync extends RadioTechnologySync<MACAddress, AccessPointMeasurement, ScanningUnit, MeasuredWifiRadio, Track> {




    private final RadioTypeRepository<MeasuredWifiRadio> radioRepository;

    private final GroupingSurveyRepository wifiSyncAdapter;

    private final SurveyRepositoryWifiRTS wifiSurveyRepository;

    public WifiRadioSync(RadioTypeRepository<MeasuredWifiRadio> radioRepository,
                         GroupingSurveyRepository wifiSyncAdapter,
                         SurveyRepositoryWifiRTS wifiSurveyRepository,
                         NonBaseEntityIdCache<AccessPointMeasurement> measurementCache,
                         NonBaseEntityIdCache<ScanningUnit> deviceCache) {
        // The measurement and scanning unit caches are kept by the base class and reached through
        // its getters.
        super(measurementCache, deviceCache);

        this.radioRepository = radioRepository;
        this.wifiSyncAdapter = wifiSyncAdapter;
        this.wifiSurveyRepository = wifiSurveyRepository;

    }


    @Override
    public SurveyRepositoryRadioTechnologySupport<AccessPointMeasurement, ScanningUnit, Track> getRadioTechnologySupport() {
        return wifiSurveyRepository;
    }

    @Override
    public RadioTypeRepository<MeasuredWifiRadio> getRadioTypeRepository() {
        return radioRepository;
    }

    @Override
    protected AccessPointAssigner<?, ?, MeasuredWifiRadio, AccessPointMeasurement, ScanningUnit, Track> getSyncAdapter() {
        // The grouping survey repository acts as the assigner that detaches access point
        // measurements from measured Wi-Fi radios.
        return wifiSyncAdapter;
    }

}
