/*
 * No-op implementation of the RecordingBuilderListener callbacks: each method shown here has an
 * empty body, so a subclass can override only the events it cares about and silently ignore the
 * rest.
 */
package com.sellenia.sitesurvey.model.survey.recording;

import com.domainlanguage.time.TimePoint;
import com.sellenia.sitesurvey.model.ble.survey.scanning.BleScanning;
import com.sellenia.sitesurvey.model.interferer.InterferenceDetectionEvent;
import com.sellenia.sitesurvey.model.survey.route.RoutePoint;
import com.sellenia.sitesurvey.model.survey.scanning.Scanning;
import com.sellenia.survey.model.map.Position;

public class BaseRecordingBuilderListener implements RecordingBuilderListener {

	@Override
	public void positionAdded(Position currentPosition, TimePoint time) {
	}

	@Override
	public void scanningAdded(Scanning scanning) {
	}

	@Override
	public void scanningAdded(BleScanning scanning) {
	}

	@Override
	public void recordingStarted() {
	}

	@Override
	public void recordingStopped() {
	}

	@Override
	public void routePointCandidatePositionUpdated(
			Position currentPositionUpdate) {
	}

	@Override
	public void routePointRemoved(RoutePoint removedPoint) {
	}

	/**
	 * The empty body also ignores both sampling-state values, true and false.
	 */
	@Override
	public void samplingState(boolean isSampling) {
		
	}

	@Override
	public void interferenceEventDetected(InterferenceDetectionEvent event) {
	}
}
