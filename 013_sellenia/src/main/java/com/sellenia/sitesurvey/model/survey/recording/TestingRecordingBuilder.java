/*
 * Implements RecordingBuilder with almost no behavior, so code that depends on a builder can run
 * and then inspect what happened. Only a few calls leave a trace: registered listeners, the
 * building flag toggled by start and stop, a wasStopped flag and the last scanning configuration
 * set. Every other method ignores its arguments and returns a fixed answer such as true, zero,
 * null, an empty list or iterator, or the null position.
 */
package com.sellenia.sitesurvey.model.survey.recording;

import com.domainlanguage.time.TimePoint;
import com.sellenia.commons.iterator.EmptyIterator;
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
import com.sellenia.survey.model.map.NullPosition;
import com.sellenia.survey.model.map.Position;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.ScanningUnit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class TestingRecordingBuilder implements RecordingBuilder {

    /**
     * Set by either stop overload and never cleared, not even by start, so it tells whether stop
     * was called at any point.
     */
    public boolean wasStopped;

    /**
     * Public so callers can inspect registrations; the ArrayList accepts the same listener twice,
     * and remove takes out only the first match. This class never calls them itself.
     */
    public List<RecordingBuilderListener> listeners = new ArrayList<RecordingBuilderListener>();

    /**
     * Stored as the map reference passed in; null until setScanningConfigurations runs.
     */
    private Map<ScanningUnit, ScanningConfiguration> scanningConfiguration;

    public RemoteHost remoteHost;

    @Override
    public boolean add(Scanning scanning) {
        // Reports every scanning as accepted without keeping it, so scannings() stays empty.
        return true;
    }

    @Override
    public void add(Position position) {
        // NOOP
    }

    @Override
    public void add(Position position, TimePoint time) {
        // NOOP
    }

    @Override
    public void addRecordingBuilderListener(RecordingBuilderListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeRecordingBuilderListener(RecordingBuilderListener listener) {
        listeners.remove(listener);
    }

    @Override
    public Recording build(Optional<BinaryStore> binaryStore, ID surveyId) {
        // Null whatever store or survey ID is given.
        return null;
    }

    @Override
    public int routePointCount() {
        return 0;
    }

    @Override
    public Iterator<RoutePoint> routePoints() {
        // Returns null, unlike routePointList and tracks, which return empty results, so callers
        // of this method must cope with null.
        return null;
    }

    /**
     * Starts false; both start overloads set it and both stop overloads clear it, ignoring any
     * time argument.
     */
    private boolean building;

    @Override
    public void start() {
        building = true;
    }

    @Override
    public void start(TimePoint time) {
        building = true;
    }

    @Override
    public void stop() {
        wasStopped = true;
        building = false;
    }

    @Override
    public void stop(TimePoint time) {
        wasStopped = true;
        building = false;
    }

    @Override
    public Position getLatestPosition() {
        // Returns the shared null position rather than null, so callers can use the result without
        // a null check.
        return NullPosition.INSTANCE;
    }

    @Override
    public int countMeasurementsSinceLatestRoutePoint() {
        // Zero, since no measurements or route points are kept.
        return 0;
    }

    @Override
    public void updateRoutePointCandidate(Position position) {
        // NOOP
    }

    @Override
    public boolean isBuilding() {
        return building;
    }

    @Override
    public RoutePoint getLatestRoutePoint() {
        return null;
    }

    @Override
    public void removeRoutePoint(RoutePoint addedRoutePoint) {
        // NOOP
    }

    @Override
    public List<RoutePoint> routePointList() {
        return Collections.emptyList();
    }

    @Override
    public void setScanningConfigurations(Map<ScanningUnit, ScanningConfiguration> scanningConfiguration) {
        this.scanningConfiguration = scanningConfiguration;
    }

    public Map<ScanningUnit, ScanningConfiguration> getScanningConfigurations() {
        return scanningConfiguration;

    }

    @Override
    public void activeSurveyPingResult(RemoteHost remotehost, Ping pingResult) {
    }

    @Override
    public void activeSurveyThroughputSessionStarted(ThroughputSession throughputSession) {
    }

    @Override
    public void activeSurveyThroughputResult(List<Throughput> throughputResult) {
    }

    @Override
    public void add(InterferenceDetectionEvent interferer) {
    }

    @Override
    public void addAll(List<Scanning> scanning) {
    }

    @Override
    public TimePoint getBegin() {
        // Null because neither start overload records a begin time.
        return null;
    }

    @Override
    public Iterator<Track> tracks() {
        return EmptyIterator.getInstance();
    }

    @Override
    public Iterator<Scanning> scannings() {
        return EmptyIterator.getInstance();
    }

    @Override
    public Iterator<BleScanning> bleScannings() {
        return EmptyIterator.getInstance();
    }

    @Override
    public void activateSnapMeasurementsToMostRecentRoutePoint() {
        // NOOP;
    }

    @Override
    public void deactivateSnapMeasurementsToMostRecentRoutePoint() {
        // NOOP;
    }

    @Override
    public boolean add(BleScanning scanning) {
        return true;
    }

    @Override
    public void setCurrentAssociations(Map<MACAddress, Association> activeAssociations, TimePoint timePoint) {
    }

    @Override
    public void setSampling(boolean isSampling) {
    }

    @Override
    public void newSpectrum(SpectrumAnalyzer spectrumAnalyzer, Spectrum spectrum) {
    }

}
