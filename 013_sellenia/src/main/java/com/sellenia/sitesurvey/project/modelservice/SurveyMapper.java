/*
 * Copies every domain survey into the ESX model service as one model survey per recorded track,
 * with Wi-Fi tracks under IEEE 802.11 and BLE tracks under Bluetooth. For Wi-Fi tracks it also
 * hands the scannings to ScanningMapper and the recording route to RouteMapper, while BLE tracks
 * get the route only. The track's binary file id becomes the model survey id. The domain survey
 * id, the note name and the recording's begin and end are copied alongside it. After each survey's
 * tracks, a MapFilteredModelService is told to purge its filtered survey information.
 */
package com.sellenia.sitesurvey.project.modelservice;

import com.sellenia.modelservice.DomainToModelIdMapper;
import com.sellenia.modelservice.imp.esx.EsxModelService;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.ble.BleAdapterInformation;
import com.sellenia.sitesurvey.model.ble.BleDeviceMeasurement;
import com.sellenia.sitesurvey.model.ble.survey.recording.BleTrack;
import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.sitesurvey.model.survey.SurveyRepository;
import com.sellenia.sitesurvey.model.survey.recording.Track;
import com.sellenia.util.Counter;
import com.sellenia.visualization.RadioTechnology;
import com.sellenia.wifi.ScanningUnit;

import java.util.Iterator;
import java.util.UUID;

public class SurveyMapper {

    private final SurveyRepository surveyRepository;
    private final EsxModelService modelService;
    private final ScanningMapper scanningMapper;
    private final RouteMapper routeMapper;
    private final RadioTechnologyUUIDDataProvider<AccessPointMeasurement,ScanningUnit> wifiIdData;
    private final RadioTechnologyUUIDDataProvider<BleDeviceMeasurement,BleAdapterInformation> bleIdData;
    /**
     * Passed to RouteMapper with every route. The short constructor sets it to -1.
     */
    private final long nullMapId;

    public SurveyMapper(DomainToModelIdMapper domainToModelIdMapper,
                        SurveyRepository surveyRepository,
                        EsxModelService modelService,
                        RadioTechnologyUUIDDataProvider<AccessPointMeasurement, ScanningUnit> wifiIdData,
                        RadioTechnologyUUIDDataProvider<BleDeviceMeasurement, BleAdapterInformation> bleIdData) {
        // Builds its own ScanningMapper and RouteMapper on the same model service that receives
        // the surveys.
        this(surveyRepository, modelService, new ScanningMapper(modelService),
                new RouteMapper(domainToModelIdMapper, modelService), wifiIdData,bleIdData, -1);
    }

    public SurveyMapper(SurveyRepository surveyRepository,
                        EsxModelService modelService,
                        ScanningMapper scanningMapper,
                        RouteMapper routeMapper,
                        RadioTechnologyUUIDDataProvider<AccessPointMeasurement,ScanningUnit> wifiIdData,
                        RadioTechnologyUUIDDataProvider<BleDeviceMeasurement,BleAdapterInformation> bleIdData,
                        long nullMapId) {
        this.scanningMapper = scanningMapper;
        this.routeMapper = routeMapper;
        this.surveyRepository = surveyRepository;
        this.modelService = modelService;
        this.wifiIdData = wifiIdData;
        this.bleIdData = bleIdData;
        this.nullMapId = nullMapId;
    }

    public void mapSurveys() {
        Iterator<Survey> surveyIter = surveyRepository.findAll();
        while (surveyIter.hasNext()){
            mapSurvey(surveyIter.next());
        }
    }

    public void mapSurvey(Survey survey) {
        // The route belongs to the recording rather than to a track, so every track of one survey,
        // Wi-Fi or BLE, is given the same route.
        Iterator<Track> trackIter = survey.getRecording().trackIterator();
        while (trackIter.hasNext()) {
            Track track = trackIter.next();
            // A fresh counter for each track, so scanning indices restart with every Wi-Fi track.
            Counter scanningIndexCounter = new Counter();
            UUID surveyTrackId = track.getBinaryFileId().toUuid();
            // The survey is added before its scannings and route, which are keyed by the same
            // track UUID.
            modelService.addSurvey(RadioTechnology.IEEE802_11, createSurvey(survey, surveyTrackId));
            scanningMapper.mapScannings(scanningIndexCounter, surveyTrackId, track, wifiIdData.getScanningUnitUUIDProvider());
            // map Route
            routeMapper.mapRecordingRoute(surveyTrackId, survey.getRecording().getRoute(), nullMapId);
        }
        // Each BLE track adds a survey and the recording route, keyed by its own binary file id.
        final Iterator<BleTrack> bleTrackIter = survey.getRecording().getBlePart().trackIterator();
        while (bleTrackIter.hasNext()) {
            final BleTrack track = bleTrackIter.next();
            final UUID surveyTrackId = track.getBinaryFileId().toUuid();
            modelService.addSurvey(RadioTechnology.BLUETOOTH, createSurvey(survey, surveyTrackId));
            // TODO: ScanningMapper
            routeMapper.mapRecordingRoute(surveyTrackId, survey.getRecording().getRoute(), nullMapId);
        }
        // Runs once per survey after all of its tracks, so mapSurveys purges after every survey
        // rather than once at the end.
        purgePossiblyFilteredSurveys();
    }

    private com.sellenia.modelservice.Survey createSurvey(
            com.sellenia.sitesurvey.model.survey.Survey surveyDomain,
            UUID surveyTrackId){

        // Name, begin and end come from the survey and its whole recording, so all tracks of one
        // survey share them and differ only in the track UUID.
        return new com.sellenia.modelservice.Survey(surveyTrackId,
                surveyDomain.getId().toUuid(),
                surveyDomain.getSurveyNote().getName(),
                surveyDomain.getRecording().getBegin().asJavaUtilDate(),
                surveyDomain.getRecording().getEnd().asJavaUtilDate()
        );
    }

    private void purgePossiblyFilteredSurveys() {
        // Only a model service that is a MapFilteredModelService is purged, and any other kind is
        // left as it is.
        if (modelService instanceof MapFilteredModelService) {
            MapFilteredModelService mfms = (MapFilteredModelService) modelService;
            mfms.purgeFilteredSurveyRelatedInformation();
        }
    }
}
