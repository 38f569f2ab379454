/*
 * Collects live scans, GPS observations, spectrum measurements and ping events into a recording
 * builder, forwarding each one only while the builder reports it is building. Starting begins the
 * builder and attaches the current scanning configuration, plus a ping session if a remote host is
 * known. Stopping ends the builder, wraps its result in a survey named after the current
 * wall-clock time, and saves it. Saving adds the survey to the repository, assigns its access
 * point measurements, packs it into the active project's binary store and may place access points.
 * The remote host is state shared between the ping callbacks and the start path.
 */
package com.sellenia.sitesurvey.survey.recorder;

import com.domainlanguage.time.TimePoint;
import com.sellenia.commons.exception.ProgrammingError;
import com.sellenia.gps.GpsPoint;
import com.sellenia.sitesurvey.gps.GpsObservation;
import com.sellenia.sitesurvey.gps.GpsObservationSink;
import com.sellenia.sitesurvey.gps.GpsProjectionist;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.spectrum.ValueByFrequencyMeasurement;
import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.sitesurvey.model.survey.SurveyRepository;
import com.sellenia.sitesurvey.model.survey.recording.InterfererObservation;
import com.sellenia.sitesurvey.model.survey.recording.Recording;
import com.sellenia.sitesurvey.model.survey.recording.RecordingBuilder;
import com.sellenia.sitesurvey.model.survey.recording.RecordingBuilderListener;
import com.sellenia.sitesurvey.model.survey.recording.ping.Association;
import com.sellenia.sitesurvey.model.survey.recording.ping.IcmpV4Packet;
import com.sellenia.sitesurvey.model.survey.recording.ping.RemoteHost;
import com.sellenia.sitesurvey.model.survey.recording.ping.Reply;
import com.sellenia.sitesurvey.model.survey.scanning.Scanning;
import com.sellenia.sitesurvey.ping.PingListener;
import com.sellenia.sitesurvey.project.ActiveProject;
import com.sellenia.sitesurvey.scanning.ScanningService;
import com.sellenia.sitesurvey.scanning.ScanningSink;
import com.sellenia.sitesurvey.service.accesspoint.AccessPointService;
import com.sellenia.sitesurvey.ui.accesspoint.AccessPointPositionEstimator;
import com.sellenia.survey.model.map.Position;
import com.sellenia.survey.physics.Power;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;

public class SurveyRecorder implements ScanningSink, GpsObservationSink, PingListener {

    private final RecordingBuilder recordingBuilder;

    private final SurveyRepository repository;

    private final ActiveProject activeProject;
    
    /**
     * Off by default, so GPS observations pushed to this recorder are dropped until it is switched
     * on.
     */
    private boolean gpsObservationCollectingEnabled = false;
    
    @edu.umd.cs.findbugs.annotations.SuppressWarnings(value = "STCAL", justification = "access protected via synchronization")
    private static SimpleDateFormat defaultSurveyNameDateFormat = new SimpleDateFormat(Messages.getString("SurveyRecorder.defaultNameDateFormat")); //$NON-NLS-1$
    private final AccessPointService accessPointService;
    private final AccessPointPositionEstimator accessPointPositionEstimator;
    private final GpsProjectionist gpsProjectionist;
    private final ScanningService scannningService;
    /**
     * Set by started and cleared by stopped. If it is set when recording starts, startInternal
     * opens a ping session for it.
     */
    private RemoteHost remoteHost;
    
    public SurveyRecorder(SurveyRepository repository, RecordingBuilder recordingBuilder,
            ActiveProject activeProject, AccessPointService accessPointService,
            AccessPointPositionEstimator accessPointPositionEstimator,
            GpsProjectionist gpsProjectionist, ScanningService scannningService) {
        super();
        // Only the repository and the builder are checked here. A null access point service skips
        // measurement assignment and a null estimator turns off auto-location. The project,
        // projectionist and scanning service are dereferenced on the save, GPS and start paths, so
        // they must not be null there.
        if (repository == null) {
            throw new IllegalArgumentException("repository: null"); //$NON-NLS-1$
        }
        if (recordingBuilder == null) {
            throw new IllegalArgumentException("recordingBuilder: null"); //$NON-NLS-1$
        }
        this.activeProject = activeProject;
        this.repository = repository;
        this.recordingBuilder = recordingBuilder;
        this.accessPointService = accessPointService;
        this.accessPointPositionEstimator = accessPointPositionEstimator;
        this.gpsProjectionist = gpsProjectionist;
        this.scannningService = scannningService;
    }

    public RecordingBuilder getRecordingBuilder() {
        return recordingBuilder;
    }

    public void start() {
        this.recordingBuilder.start();
        startInternal();
    }

    public void start(TimePoint startTime) {
        this.recordingBuilder.start(startTime);
        startInternal();
    }

    private void startInternal() {
        // The scanning configuration is read once, when recording starts. A remote host that
        // arrives after the start is handled in started instead.
        this.recordingBuilder.setScanningConfiguration(scannningService.getCurrentScanningConfiguration());
        if (remoteHost != null) {
            this.recordingBuilder.startPingSession(remoteHost);
        }
    }
    
    /**
     * Stops the builder before reading its result, so the saved survey holds the finished
     * recording. Every stop call creates and saves another survey.
     */
    public void stop() {
        this.recordingBuilder.stop();
        
        saveSurvey(createSurvey());
    }

    public void stop(TimePoint stopTime) {
        this.recordingBuilder.stop(stopTime);
        
        saveSurvey(createSurvey());
    }
    
    private Survey createSurvey() {
        final Recording result = this.recordingBuilder.getResult();
        final Survey newSurvey = new Survey(createName(), result, true, false);
        return newSurvey;
    }

    /**
     * The steps run in a fixed order: repository add, measurement assignment, packing, then
     * optional auto-location. An IOException from packing is rethrown as ProgrammingError after
     * the survey has already been added and its measurements assigned.
     */
    public void saveSurvey(Survey survey) throws ProgrammingError {
        repository.add(survey);
        if (accessPointService != null) {
            Iterator<AccessPointMeasurement> iter = survey.findAllAccessPointMeasurements();
            while (iter.hasNext()) {
                AccessPointMeasurement measurement = iter.next();
                this.accessPointService.assignToAccessPoint(measurement);
            }
        }
        try {
            survey.pack(activeProject.getBinaryStore());
        } catch (IOException e) {
            throw new ProgrammingError(e);
        }
        if (shouldAutoLocate()) {
            accessPointPositionEstimator.placeAccessPoints();
        }
    }

    private boolean shouldAutoLocate() {
        return accessPointPositionEstimator != null && accessPointPositionEstimator.shouldAutoLocateAfterSurvey();
    }
    
    // The date format is shared by all recorders, so guard it with the class lock.
    private static synchronized String createName() {
        Date now = new Date();
        return defaultSurveyNameDateFormat.format(now);
    }

    public boolean isRecording() {
        return this.recordingBuilder.isBuilding();
    }

    public void add(Scanning scanning) {
        if (isRecording()) {
            this.recordingBuilder.add(scanning);
        }
    }

    /**
     * Projects the GPS point to a map position and records it with the observation's own time
     * point. The two-argument add still drops it when not recording.
     */
    private void add(GpsObservation observation) {
        if (gpsObservationCollectingEnabled) {
            add(createPosition(observation.getGpsPoint()), observation.getTimePoint());
        }
    }

    private Position createPosition(GpsPoint gpsPoint) {
        return gpsProjectionist.positionFor(gpsPoint);
    }

    public void add(Position position) {
        if (isRecording()) {
            this.recordingBuilder.add(position);
        }
    }

    public void add(Position position, TimePoint time) {
        if (isRecording()) {
            this.recordingBuilder.add(position, time);
        }
    }

    public void add(InterfererObservation obs) {
        if (isRecording()) {
            this.recordingBuilder.add(obs);
        }
    }
    
    public void addAveragePower(ValueByFrequencyMeasurement<Power> measurement) {
        if (isRecording()) {
            this.recordingBuilder.addAveragePower(measurement);
        }
    }

    public void addMaximumPower(ValueByFrequencyMeasurement<Power> measurement) {
        if (isRecording()) {
            this.recordingBuilder.addMaximumPower(measurement);
        }
    }

    public void addDutyCycle(ValueByFrequencyMeasurement<Double> measurement) {
        if (isRecording()) {
            this.recordingBuilder.addDutyCycle(measurement);
        }
    }

    public void addListener(RecordingBuilderListener listener) {
        this.recordingBuilder.addRecordingBuilderListener(listener);
    }
    
    public Recording getCurrentRecording() {
        return this.recordingBuilder.getResult();
    }

    public Position getLatestPosition() {
        return this.recordingBuilder.getLatestPosition();
    }

    public void removeListener(RecordingBuilderListener listener) {
        this.recordingBuilder.removeRecordingBuilderListener(listener);
    }

    public boolean hasRouteEdges() {
        int count = this.recordingBuilder.routePointCount();
        // One edge needs two route points, so counts of 0 and 1 give false and a count of 2 gives
        // true.
        return count >= 2;
    }

    /**
     * Stops the builder like stop does, but creates and saves no survey.
     */
    public void interrupt() {
        this.recordingBuilder.stop();
    }

    public void updateRoutePointCandidate(Position position) {
        // Unlike the add methods, this reaches the builder whether or not it is recording.
        this.recordingBuilder.updateRoutePointCandidate(position);
    }

    @Override
    public void push(Scanning scanning) {
        add(scanning);
    }
    
    @Override
    public void push(GpsObservation observation) {
        add(observation);
    }
    
    public boolean isGpsObservationCollectingEnabled() {
        return gpsObservationCollectingEnabled;
    }
    
    public void setGpsObservationCollectingEnabled(boolean gpsObservationCollectingEnabled) {
        this.gpsObservationCollectingEnabled = gpsObservationCollectingEnabled;
    }

	@Override
	public void packetSent(IcmpV4Packet packet, TimePoint systemTime, Association association) {
		// Records the packet and then the association at the same send time. Both are skipped when
		// not recording.
		if (isRecording()) {
			recordingBuilder.pingPacketSent(packet, systemTime);
			recordingBuilder.setCurrentAssociation(association, systemTime);
		}
	}

	@Override
	public void replyReceived(Reply reply) {
		if (isRecording()) {
			recordingBuilder.pingReplyReceived(reply);
		}
	}

	@Override
	public void started(RemoteHost host) {
		// The host is kept even when not recording, so that the next start opens its ping session.
		// During a recording the session starts at once.
		remoteHost = host;
		if (isRecording()) {
			recordingBuilder.startPingSession(remoteHost);
		}
	}

	@Override
	public void stopped() {
		// Clearing the host only affects later starts. Nothing is sent to the builder, so a
		// session already opened in this recording is not ended here.
		remoteHost = null;
	}

	@Override
	public void sendingFailed(IcmpV4Packet packet, TimePoint sendStartTime, Association association) {
		if (isRecording()) {
			// Mirrors packetSent, recording the failure and the association at the send start
			// time.
			recordingBuilder.pingPacketSendingFailed(packet, sendStartTime);
			recordingBuilder.setCurrentAssociation(association, sendStartTime);
		}
	}
}
