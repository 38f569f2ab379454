/*
 * Registers two fixed survey groups, training and testing, with the ESX model service, then links
 * recorded tracks of every survey to them. Each Wi-Fi track and each BLE track is keyed by its
 * binary file id. Calibration tracks join the training group and testing tracks join the testing
 * group. The public mapSurveyGroupAssociations adds both groups before it adds any association.
 */
package com.sellenia.sitesurvey.project.modelservice;

import com.sellenia.modelservice.SurveyGroup;
import com.sellenia.modelservice.SurveyGroupAssociation;
import com.sellenia.modelservice.imp.esx.EsxModelService;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.ble.BleAdapterInformation;
import com.sellenia.sitesurvey.model.ble.BleDeviceMeasurement;
import com.sellenia.sitesurvey.model.ble.survey.recording.BleTrack;
import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.sitesurvey.model.survey.SurveyRepository;
import com.sellenia.sitesurvey.model.survey.recording.Track;
import com.sellenia.wifi.ScanningUnit;

import java.util.Iterator;
import java.util.UUID;

public class SurveyGroupMapper {

    private final SurveyRepository surveyRepository;
    private final EsxModelService modelService;

    /**
     * Group ids shared by the groups and by their associations: training is 0 and testing is 1.
     */
    public static final int TESTING_GROUP_ID = 1;
    public static final long TRAINING_GROUP_ID = 0;

    private final RadioTechnologyUUIDDataProvider<AccessPointMeasurement,ScanningUnit> wifiIdData;
    private final RadioTechnologyUUIDDataProvider<BleDeviceMeasurement,BleAdapterInformation> bleIdData;

    public SurveyGroupMapper(SurveyRepository surveyRepository,
                             EsxModelService modelService,
                             RadioTechnologyUUIDDataProvider<AccessPointMeasurement, ScanningUnit> wifiIdData,
                             RadioTechnologyUUIDDataProvider<BleDeviceMeasurement, BleAdapterInformation> bleIdData) {
        this.modelService = modelService;
        this.surveyRepository = surveyRepository;
        this.wifiIdData = wifiIdData;
        this.bleIdData = bleIdData;
    }

    public void mapSurveyGroupAssociations() {
        // The groups are added first, so they are in place before any association naming id 0 or 1
        // is added.
        modelService.addSurveyGroup(createTrainingGroup());
        modelService.addSurveyGroup(createTestingGroup());

        Iterator<Survey> domainSurveyIter = surveyRepository.findAll();
        while (domainSurveyIter.hasNext()){
            mapSurveyGroupAssociations(domainSurveyIter.next());
        }
    }

    private void mapSurveyGroupAssociations(Survey survey) {
        // The calibration and testing checks are independent. A track that is both gets one
        // association per group, and a track that is neither gets none.
        Iterator<Track> trackIter = survey.getRecording().trackIterator();
        while (trackIter.hasNext()) {
            Track track = trackIter.next();
            // The binary file id is the same UUID that SurveyMapper uses as the model survey id,
            // so each association refers to a survey mapped there.
            UUID surveyTrackId = track.getBinaryFileId().toUuid();
            if(track.isCalibrationData()) {
                SurveyGroupAssociation association = createTrainingAssociation(surveyTrackId);
                modelService.addSurveyGroupAssociation(association);
            }
            if(track.isTestingData()) {
                SurveyGroupAssociation association = createTestingAssociation(surveyTrackId);
                modelService.addSurveyGroupAssociation(association);
            }
        }
        // BLE tracks follow the same rule as Wi-Fi tracks, keyed by their own binary file id.
        final Iterator<BleTrack> bleTrackIter = survey.getRecording().getBlePart().trackIterator();
        while (bleTrackIter.hasNext()) {
            final BleTrack track = bleTrackIter.next();
            final UUID surveyTrackId = track.getBinaryFileId().toUuid();
            if(track.isCalibrationData()) {
                SurveyGroupAssociation association = createTrainingAssociation(surveyTrackId);
                modelService.addSurveyGroupAssociation(association);
            }
            if(track.isTestingData()) {
                SurveyGroupAssociation association = createTestingAssociation(surveyTrackId);
                modelService.addSurveyGroupAssociation(association);
            }
        }
    }

    private SurveyGroup createTestingGroup() {
        // The flags of the two groups are reversed: testing is (false, true) and training is
        // (true, false).
        return new SurveyGroup(TESTING_GROUP_ID,"Testing data", false, true);
    }

    private SurveyGroup createTrainingGroup() {
        return new SurveyGroup(TRAINING_GROUP_ID,"Training data", true, false);
    }

    private SurveyGroupAssociation createTestingAssociation(UUID surveyTrackId) {
        return new SurveyGroupAssociation(surveyTrackId, TESTING_GROUP_ID);
    }

    private SurveyGroupAssociation createTrainingAssociation(UUID surveyTrackId) {
        return new SurveyGroupAssociation(surveyTrackId, TRAINING_GROUP_ID);
    }
}
