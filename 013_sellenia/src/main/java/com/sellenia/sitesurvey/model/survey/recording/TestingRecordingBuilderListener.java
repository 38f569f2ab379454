/*
 * Records which RecordingBuilderListener callbacks fired, through public flags and a list, so
 * calls can be checked afterward. Flags only ever turn true and are never reset, and no arguments
 * are kept apart from scannings.
 */
package com.sellenia.sitesurvey.model.survey.recording;

import com.domainlanguage.time.TimePoint;
import com.sellenia.sitesurvey.model.ble.survey.scanning.BleScanning;
import com.sellenia.sitesurvey.model.interferer.InterferenceDetectionEvent;
import com.sellenia.sitesurvey.model.survey.route.RoutePoint;
import com.sellenia.sitesurvey.model.survey.scanning.Scanning;
import com.sellenia.survey.model.map.Position;

import java.util.LinkedList;
import java.util.List;

public class TestingRecordingBuilderListener implements RecordingBuilderListener {

    public boolean recordingStartedCalled;

    public boolean recordingStoppedCalled;

    /**
     * Holds each scanning passed to scanningAdded(Scanning) in call order, duplicates included;
     * the BleScanning overload adds nothing here.
     */
    public List<Scanning> addedScannings = new LinkedList<>();

    public boolean positionAdded;

    public boolean candidateUpdated;

    public boolean routePointRemoved;

    @Override
    public void recordingStarted() {
        recordingStartedCalled = true;
    }

    @Override
    public void positionAdded(Position position, TimePoint time) {
        // Only notes that a call happened; the position and time are discarded.
        positionAdded = true;
    }

    @Override
    public void recordingStopped() {
        recordingStoppedCalled = true;
    }

    @Override
    public void scanningAdded(Scanning scanning) {
        addedScannings.add(scanning);
    }

    @Override
    public void routePointCandidatePositionUpdated(Position position) {
        candidateUpdated = true;
    }

    @Override
    public void routePointRemoved(RoutePoint routePoint) {
        this.routePointRemoved = true;
    }

    /**
     * Sampling state, interference events and BLE scannings are ignored and leave no trace.
     */
    @Override
    public void samplingState(boolean isSampling) {
        // NOOP
    }

    @Override
    public void interferenceEventDetected(InterferenceDetectionEvent interferenceDetectionEvent) {
        // NOOP
    }

    @Override
    public void scanningAdded(BleScanning scanning) {
        // NOOP
    }

}
