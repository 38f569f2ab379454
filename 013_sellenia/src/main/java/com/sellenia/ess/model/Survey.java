/*
 * Gathers one survey's data: a name, a floor plan UUID, a start time with offset, a numeric
 * duration, a history object and note UUIDs. It also holds lists of track, route, association,
 * spectrum, ping, throughput and interference data, plus UUIDs of active adapters. Each getter
 * hands back the stored reference and each setter replaces it, with no copying or validation, and
 * every field starts null.
 */
package com.sellenia.ess.model;

import java.time.OffsetDateTime;
import java.util.List;
import java.util.UUID;

/**
 * Project file model (JSON component of an .esx project): Survey.
 */
public class Survey extends Base {
    private String name;
    private UUID floorPlanId;
    /**
     * startTime is an OffsetDateTime while duration is a bare Long with no stated unit, so the
     * survey's end cannot be derived within this class.
     */
    private OffsetDateTime startTime;
    private Long duration;
    private ObjectHistory history;
    /**
     * Note and adapter links are UUIDs only, and this class never resolves them to objects.
     */
    private List<UUID> noteIds;
    private List<WifiTrack> wifiTracks;
    /**
     * This is a list of lists. Each inner list is its own ordered run of RoutePoint entries, so
     * flattening the outer list would lose where one run ends and the next begins.
     */
    private List<List<RoutePoint>> routePoints;
    private List<AssociationInterval> associationIntervals;
    /**
     * Unlike the container classes, these lists are not initialised, so a survey never given a
     * list returns null rather than an empty list.
     */
    private List<SpectrumSession> spectrumSessions;
    private List<PingSession> pingSessions;
    private List<ThroughputSession> throughputSessions;
    private List<InterferenceDetectionEvent> interferenceDetectionEvents;
    private List<UUID> activeSurveyAdapterInformationIds;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public UUID getFloorPlanId() {
        return floorPlanId;
    }

    public void setFloorPlanId(UUID floorPlanId) {
        this.floorPlanId = floorPlanId;
    }

    public OffsetDateTime getStartTime() {
        return startTime;
    }

    public void setStartTime(OffsetDateTime startTime) {
        this.startTime = startTime;
    }

    public Long getDuration() {
        return duration;
    }

    public void setDuration(Long duration) {
        this.duration = duration;
    }

    public ObjectHistory getHistory() {
        return history;
    }

    public void setHistory(ObjectHistory history) {
        this.history = history;
    }

    public List<UUID> getNoteIds() {
        return noteIds;
    }

    public void setNoteIds(List<UUID> noteIds) {
        this.noteIds = noteIds;
    }

    public List<WifiTrack> getWifiTracks() {
        return wifiTracks;
    }

    public void setWifiTracks(List<WifiTrack> wifiTracks) {
        this.wifiTracks = wifiTracks;
    }

    /**
     * Returns the outer list itself, so changing an inner list also changes this survey's data.
     */
    public List<List<RoutePoint>> getRoutePoints() {
        return routePoints;
    }

    public void setRoutePoints(List<List<RoutePoint>> routePoints) {
        this.routePoints = routePoints;
    }

    public List<AssociationInterval> getAssociationIntervals() {
        return associationIntervals;
    }

    public void setAssociationIntervals(List<AssociationInterval> associationIntervals) {
        this.associationIntervals = associationIntervals;
    }

    public List<SpectrumSession> getSpectrumSessions() {
        return spectrumSessions;
    }

    public void setSpectrumSessions(List<SpectrumSession> spectrumSessions) {
        this.spectrumSessions = spectrumSessions;
    }

    public List<PingSession> getPingSessions() {
        return pingSessions;
    }

    public void setPingSessions(List<PingSession> pingSessions) {
        this.pingSessions = pingSessions;
    }

    public List<ThroughputSession> getThroughputSessions() {
        return throughputSessions;
    }

    public void setThroughputSessions(List<ThroughputSession> throughputSessions) {
        this.throughputSessions = throughputSessions;
    }

    public List<InterferenceDetectionEvent> getInterferenceDetectionEvents() {
        return interferenceDetectionEvents;
    }

    public void setInterferenceDetectionEvents(List<InterferenceDetectionEvent> interferenceDetectionEvents) {
        this.interferenceDetectionEvents = interferenceDetectionEvents;
    }

    public List<UUID> getActiveSurveyAdapterInformationIds() {
        return activeSurveyAdapterInformationIds;
    }

    public void setActiveSurveyAdapterInformationIds(List<UUID> activeSurveyAdapterInformationIds) {
        this.activeSurveyAdapterInformationIds = activeSurveyAdapterInformationIds;
    }
}
