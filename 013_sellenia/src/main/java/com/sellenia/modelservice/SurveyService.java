package com.sellenia.modelservice;

import java.util.Iterator;

/**
 * The surveys of the model: their measurements, groups and scanning devices.
 */
public interface SurveyService extends SurveyMeasurementService {

    Iterator<SurveyGroup> allSurveyGroups();

    Iterator<SurveyGroupAssociation> allSurveyGroupAssociations();

    Iterator<ScanningDevice> allScanningDevices();

    Iterable<BleScanningDevice> allBleScanningDevices();
}
