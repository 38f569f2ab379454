package com.sellenia.sitesurvey.model.survey.recording;

import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.survey.scanning.Measurement;
import com.sellenia.sitesurvey.model.survey.scanning.Scanning;
import com.sellenia.wifi.ScanningUnit;

import java.util.Iterator;

/**
 * The Wi-Fi part of a survey recording: the tracks of the Wi-Fi adapters, their scannings and measurements.
 */
public interface WifiRecording extends GenericRecording<Track, Scanning, ScanningUnit, Measurement, AccessPointMeasurement> {

    /** The adapters that made active measurements (associations for ping and throughput). */
    Iterator<ScanningUnit> activeScanningUnitIterator();
}
