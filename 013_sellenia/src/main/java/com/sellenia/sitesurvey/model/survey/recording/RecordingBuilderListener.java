package com.sellenia.sitesurvey.model.survey.recording;

import com.domainlanguage.time.TimePoint;
import com.sellenia.sitesurvey.model.ble.survey.scanning.BleScanning;
import com.sellenia.sitesurvey.model.interferer.InterferenceDetectionEvent;
import com.sellenia.sitesurvey.model.survey.route.RoutePoint;
import com.sellenia.sitesurvey.model.survey.scanning.Scanning;
import com.sellenia.survey.model.map.Position;

/**
 * Hears what a recording builder gets while a survey is recorded: positions and route points, scans, detected
 * interference, and the start and end of the recording.
 */
public interface RecordingBuilderListener {

    void positionAdded(Position currentPosition, TimePoint time);

    void scanningAdded(Scanning scanning);

    void scanningAdded(BleScanning scanning);

    void recordingStarted();

    void recordingStopped();

    void routePointCandidatePositionUpdated(Position candidatePosition);

    void routePointRemoved(RoutePoint removedPoint);

    void samplingState(boolean isSampling);

    void interferenceEventDetected(InterferenceDetectionEvent event);
}
