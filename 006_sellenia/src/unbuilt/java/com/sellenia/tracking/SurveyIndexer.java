package com.sellenia.tracking;

import com.sellenia.modelservice.ModelService;
import com.sellenia.modelservice.Scanning;
import com.sellenia.modelservice.ScanningDevice;
import com.sellenia.modelservice.Survey;
import com.sellenia.modelservice.SurveyGroup;
import com.sellenia.modelservice.SurveyGroupAssociation;
import com.sellenia.modelservice.SurveyMeasurementService;
import com.sellenia.modelservice.SurveyService;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeSet;

/**
 * Builds a SurveyRecord for each survey, keyed by survey id, holding a short index, the name and,
 * when known, the device identification.
 */
public class SurveyIndexer {
    HashMap surveyGroups;
    HashMap surveyIndexById;
    HashMap surveyInfos;
    HashMap deviceBySurveyId = new HashMap();

    public HashMap buildSurveyInfos(ModelService modelService) {
        // The order matters: indexSurveys reads deviceBySurveyId. The cast requires modelService
        // to also be a SurveyService.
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

        Iterator surveyIterator = modelService.allSurveys();
        TreeSet surveyIds = new TreeSet();
        HashMap surveyById = new HashMap();
        while (surveyIterator.hasNext()) {
            Survey survey = (Survey) surveyIterator.next();
            surveyIds.add(survey.getId());
            surveyById.put(survey.getId(), survey);
        }

        for (Iterator i = surveyIds.iterator(); i.hasNext();) {
            Long id = (Long) i.next();
            // Only the first scanning of each survey decides its device. Surveys with no
            // scannings, or a negative device id, get no entry, and an unknown device id maps to
            // null.
            SurveyMeasurementService limited = modelService.getSurveyMeasurementServiceSubset(Collections.singleton(id));
            if (limited.allScannings().hasNext()) {
                Scanning scanning = (Scanning) limited.allScannings().next();
                long deviceId = scanning.getDeviceId();
                if (deviceId < 0)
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
        short surveyIndex = 0;
        for (Iterator i = survey.allSurveys(); i.hasNext();) {
            Survey s = (Survey) i.next();

            ScanningDevice device = (ScanningDevice) deviceBySurveyId.get(s.getId());

            SurveyRecord surveyInfo;
            if (device != null)
                surveyInfo = new SurveyRecord(s.getId(), surveyIndex, s.getName(), device.getDeviceIdentification());
            else
                surveyInfo = new SurveyRecord(s.getId(), surveyIndex, s.getName());
            surveyInfos.put(s.getId(), surveyInfo);
            surveyIndexById.put(new Short(surveyIndex), s.getId());
            ++surveyIndex;
        }

        for (Iterator i = survey.allSurveyGroupAssociations(); i.hasNext();) {
            SurveyGroupAssociation sga = (SurveyGroupAssociation) i.next();

            // Every association must refer to a known group and survey, otherwise get returns null
            // and the flag calls throw. Flags are only ever set, so a survey may be both test and
            // training data.
            SurveyGroup group = (SurveyGroup) surveyGroups.get(sga.getSurveyGroupId());
            SurveyRecord info = (SurveyRecord) surveyInfos.get(sga.getSurveyId());

            if (group.isTestData())
                info.setTestData(true);

            if (group.isTrainData())
                info.setTrainingData(true);
        }
    }
}
