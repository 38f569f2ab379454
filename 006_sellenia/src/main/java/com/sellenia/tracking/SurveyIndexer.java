/*
 * buildSurveyInfos makes two passes over a model service. mapSurveysToDevices links each IEEE
 * 802.11 survey track id to the ScanningDevice of its first Wi-Fi scanning. indexSurveys then
 * gives each survey of every radio technology a short index and a SurveyRecord, with the device
 * identification and MAC when a device was found, and group associations mark records as test or
 * training data. The order matters because indexSurveys reads deviceBySurveyId, and the model
 * service is cast to SurveyService, so it must implement both.
 */
package com.sellenia.tracking;

import com.sellenia.modelservice.ModelService;
import com.sellenia.modelservice.Scanning;
import com.sellenia.modelservice.ScanningDevice;
import com.sellenia.modelservice.Survey;
import com.sellenia.modelservice.SurveyGroup;
import com.sellenia.modelservice.SurveyGroupAssociation;
import com.sellenia.modelservice.SurveyMeasurementService;
import com.sellenia.modelservice.SurveyService;
import com.sellenia.visualization.RadioTechnology;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.UUID;

public class SurveyIndexer {
    /**
     * Group id to SurveyGroup, rebuilt by indexSurveys.
     */
    HashMap surveyGroups;
    /**
     * Short index to survey track id, the reverse of the index held in each SurveyRecord.
     */
    HashMap surveyIndexById;
    /**
     * Survey track id to SurveyRecord; this map is what buildSurveyInfos returns.
     */
    HashMap surveyInfos;
    /**
     * Survey track id to device, filled by mapSurveysToDevices and read by indexSurveys.
     */
    HashMap deviceBySurveyId = new HashMap();

    public HashMap buildSurveyInfos(ModelService modelService) {
        mapSurveysToDevices(modelService);
        indexSurveys((SurveyService) modelService);
        return surveyInfos;
    }

    public void mapSurveysToDevices(ModelService modelService) {
        // walk each survey to find its corresponding ScanningDevice
        // through the device id of its first scanning

        HashMap deviceById = new HashMap();
        deviceBySurveyId.clear();

        Iterator scanningDeviceIterator = modelService.allScanningDevices();
        while (scanningDeviceIterator.hasNext()) {
            ScanningDevice device = (ScanningDevice) scanningDeviceIterator.next();
            deviceById.put(device.getId(), device);
        }

        Iterator surveyIterator = modelService.allSurveys(RadioTechnology.IEEE802_11);
        // The TreeSet visits track ids in sorted order and drops duplicates, so each id is looked
        // up once.
        TreeSet surveyIds = new TreeSet();
        HashMap surveyById = new HashMap();
        while (surveyIterator.hasNext()) {
            Survey survey = (Survey) surveyIterator.next();
            surveyIds.add(survey.getSurveyTrackId());
            surveyById.put(survey.getSurveyTrackId(), survey);
        }

        for (Iterator i = surveyIds.iterator(); i.hasNext();) {
            UUID id = (UUID) i.next();
            // Only the first scanning of each survey decides its device. Surveys with no
            // scannings, or no device id, get no entry, and an unknown device id maps to
            // null.
            Iterator<Scanning> scannings = modelService.allWifiScannings(id);
            if (scannings.hasNext()) {
                Scanning scanning = scannings.next();
                UUID deviceId = scanning.getDeviceId();
                if (deviceId == null)
                    continue;

                ScanningDevice device = (ScanningDevice) deviceById.get(deviceId);
                deviceBySurveyId.put(id, device);
            }
        }
    }

    private void indexSurveys(SurveyService survey) {
        surveyGroups = new HashMap();
        Iterator sgi = survey.allSurveyGroups();
        while (sgi.hasNext()) {
            SurveyGroup sg = (SurveyGroup) sgi.next();
            surveyGroups.put(sg.getId(), sg);
        }

        surveyIndexById = new HashMap();
        surveyInfos = new HashMap();

        // Indices follow the iteration order of allSurveys, not id order. Being a short, the index
        // wraps negative after 32767 surveys.
        // Surveys of every radio technology; the local index is also the survey's global id.
        short surveyIndex = 0;
        for (RadioTechnology technology : RadioTechnology.values())
        for (Iterator i = survey.allSurveys(technology); i.hasNext();) {
            Survey s = (Survey) i.next();

            // Surveys of other technologies never entered deviceBySurveyId, so they get a record
            // without device identification and with a null MAC.
            ScanningDevice device = (ScanningDevice) deviceBySurveyId.get(s.getSurveyTrackId());

            SurveyRecord surveyInfo;
            if (device != null)
                surveyInfo = new SurveyRecord(surveyIndex, surveyIndex, s.getName(), device.getDeviceIdentification());
            else
                surveyInfo = new SurveyRecord(surveyIndex, surveyIndex, s.getName());
            surveyInfo.setSurvey(s.getSurveyTrackId(), s.getSurveyId(), technology, device != null ? device.getMac() : null);
            // A track id seen twice keeps only its later record, though both surveys consume an
            // index.
            surveyInfos.put(s.getSurveyTrackId(), surveyInfo);
            surveyIndexById.put(surveyIndex, s.getSurveyTrackId());
            ++surveyIndex;
        }

        for (Iterator i = survey.allSurveyGroupAssociations(); i.hasNext();) {
            SurveyGroupAssociation sga = (SurveyGroupAssociation) i.next();

            SurveyGroup group = (SurveyGroup) surveyGroups.get(sga.getSurveyGroupId());
            SurveyRecord info = (SurveyRecord) surveyInfos.get(sga.getSurveyTrackId());

            // Flags are only ever set to true here, so a survey in both a test group and a
            // training group carries both.
            if (group.isTestData())
                info.setTestData(true);

            if (group.isTrainData())
                info.setTrainingData(true);
        }
    }
}
