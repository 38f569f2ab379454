package com.sellenia.sitesurvey.model.survey.recording;

import com.domainlanguage.time.TimePoint;
import com.sellenia.sitesurvey.model.ble.survey.scanning.BleScanning;
import com.sellenia.sitesurvey.model.interferer.InterferenceDetectionEvent;
import com.sellenia.sitesurvey.model.spectrum.Spectrum;
import com.sellenia.sitesurvey.model.spectrum.SpectrumAnalyzer;
import com.sellenia.sitesurvey.model.survey.recording.ping.Association;
import com.sellenia.sitesurvey.model.survey.recording.ping.Ping;
import com.sellenia.sitesurvey.model.survey.recording.ping.RemoteHost;
import com.sellenia.sitesurvey.model.survey.recording.throughput.Throughput;
import com.sellenia.sitesurvey.model.survey.recording.throughput.ThroughputSession;
import com.sellenia.sitesurvey.model.survey.route.RoutePoint;
import com.sellenia.sitesurvey.model.survey.scanning.Scanning;
import com.sellenia.sitesurvey.model.survey.scanning.ScanningConfiguration;
import com.sellenia.survey.esx.store.BinaryStore;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.map.Position;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.ScanningUnit;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Accumulates scannings, positions and active-survey results between start and stop, then produces
 * a Recording through build().
 */
public interface RecordingBuilder {
    
    void start();

    /**
     * Uses the given time as the start instead of choosing one internally.
     */
    void start(TimePoint scanningStartTime);

    void setScanningConfigurations(
    		Map<ScanningUnit, ScanningConfiguration> scanningConfigurations);
    
    void updateRoutePointCandidate(Position position);

    /**
     * @return true, if the given scanning has added a new route point
     */
    boolean add(Scanning scanning);


    /**
     * @return true, if the given ble scanning has added a new route point
     */
    boolean add(BleScanning bleScanning);

    /**
     * Unlike add(Scanning), this reports nothing about whether new route points were created.
     */
    void addAll(List<Scanning> scannings);

    void add(InterferenceDetectionEvent event);
    
    /**
     * Unlike the two-argument form, no observation time is supplied by the caller.
     */
    void add(Position position);

    /**
     * Adds a position to the recording with a given time
     * @param position the position to add to the recording
     * @param timePoint time point when the position was observed
     */
    void add(Position position, TimePoint timePoint);
    
    void stop();

    /**
     * Counterpart of start(TimePoint), taking an explicit stop time.
     */
    void stop(TimePoint scanningStopTime);

    /**
     * The optional binary store may be empty. The id identifies the binary store used by the built
     * recording.
     */
    Recording build(Optional<BinaryStore> currentBinaryStore, ID binaryStoreId);
    
    int routePointCount();

    Iterator<RoutePoint> routePoints();

    List<RoutePoint> routePointList();
    
    Position getLatestPosition();
    
    RoutePoint getLatestRoutePoint();

    Iterator<Track> tracks();

    /**
     * Counts measurements that are not yet covered by a route point after the latest one.
     */
    int countMeasurementsSinceLatestRoutePoint();
    
    boolean isBuilding();

    Iterator<Scanning> scannings();

    Iterator<BleScanning> bleScannings();

    void addRecordingBuilderListener(RecordingBuilderListener listener);

    void removeRecordingBuilderListener(RecordingBuilderListener listener);

    void removeRoutePoint(RoutePoint routePoint);

	void activeSurveyPingResult(RemoteHost remoteHost, Ping ping);

	void activeSurveyThroughputSessionStarted(ThroughputSession activeSurveyThroughputSession);
	
	void activeSurveyThroughputResult(List<Throughput> throughputs);

    void setCurrentAssociations(Map<MACAddress, Association> associations, TimePoint time);

	TimePoint getBegin();

	/**
	 * Activates or enables measurement snap mechanism which moves measurements to closest available 
	 * route point (<code>RoutePoint</code>). The activation of this mechanism is based on measurement
	 * time stamps and position time stamps and does not depend on coordinate distances since route
	 * point object can change position.
	 * 
	 * @see RoutePoint
	 */
	void activateSnapMeasurementsToMostRecentRoutePoint();
	
	/**
	 * Turns off the snapping enabled by activateSnapMeasurementsToMostRecentRoutePoint().
	 */
	void deactivateSnapMeasurementsToMostRecentRoutePoint();
	

	/**
	 * Toggles sampling on or off according to the flag.
	 */
	void setSampling(boolean isSampling);

    void newSpectrum(SpectrumAnalyzer spectrumAnalyzer, Spectrum spectrum);
}
