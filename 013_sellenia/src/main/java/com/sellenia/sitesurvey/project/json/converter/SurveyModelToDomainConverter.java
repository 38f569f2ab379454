/*
 * Rebuilds a site-survey domain object from its serialized project model and registers it with the
 * shared DomainReference. The entry method reuses a survey already registered under the model id,
 * or creates one. Unless that survey already existed and the model reports no changes, it converts
 * the route, Wi-Fi tracks, association intervals, ping and throughput sessions, spectrum sessions
 * and interference events, and packs them into a binary-file recording. Model timestamps are
 * offsets from the survey start and are turned into absolute millisecond time points. Maps,
 * adapters, analyzer information and access point measurements must already be registered, because
 * a missing one aborts with InvalidProjectFormatException.
 */
package com.sellenia.sitesurvey.project.json.converter;

import com.domainlanguage.time.TimeInterval;
import com.domainlanguage.time.TimePoint;
import com.sellenia.ess.model.Base;
import com.sellenia.ess.model.Scanning;
import com.sellenia.ess.model.SpectrumPart;
import com.sellenia.ess.model.SpectrumSession;
import com.sellenia.ess.model.SpectrumSweep;
import com.sellenia.ess.model.Survey;
import com.sellenia.ess.model.WifiTrack;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.ble.BleAdapterInformation;
import com.sellenia.sitesurvey.model.ble.BleDeviceMeasurement;
import com.sellenia.sitesurvey.model.interferer.DefaultInterferenceDetectionEvent;
import com.sellenia.sitesurvey.model.interferer.InterferenceDetectionEvent;
import com.sellenia.sitesurvey.model.interferer.InterfererDeviceType;
import com.sellenia.sitesurvey.model.interferer.SpectrumSignatureBasedInterferenceDetectionEvent;
import com.sellenia.sitesurvey.model.spectrum.CompactedSpectrumMeasurementsDataSource;
import com.sellenia.sitesurvey.model.spectrum.CompressedSpectrumMeasurementsDataSource;
import com.sellenia.sitesurvey.model.spectrum.DataSourceSpectrumPowerMeasurements;
import com.sellenia.sitesurvey.model.spectrum.DefaultSpectrumPart;
import com.sellenia.sitesurvey.model.spectrum.Spectrum;
import com.sellenia.sitesurvey.model.spectrum.SpectrumAnalyzerInformation;
import com.sellenia.sitesurvey.model.spectrum.SpectrumDataIdentifier;
import com.sellenia.sitesurvey.model.spectrum.SpectrumDataSource;
import com.sellenia.sitesurvey.model.spectrum.SpectrumMeasurementSession;
import com.sellenia.sitesurvey.model.spectrum.SpectrumStorageType;
import com.sellenia.sitesurvey.model.survey.DefaultTrack;
import com.sellenia.sitesurvey.model.survey.recording.BinaryFileRecording;
import com.sellenia.sitesurvey.model.survey.recording.NullRecording;
import com.sellenia.sitesurvey.model.survey.recording.Track;
import com.sellenia.sitesurvey.model.survey.recording.ping.AddressFamily;
import com.sellenia.sitesurvey.model.survey.recording.ping.AssociationInterval;
import com.sellenia.sitesurvey.model.survey.recording.ping.DefaultAssociation;
import com.sellenia.sitesurvey.model.survey.recording.ping.DefaultAssociationInterval;
import com.sellenia.sitesurvey.model.survey.recording.ping.DefaultPingSession;
import com.sellenia.sitesurvey.model.survey.recording.ping.Host;
import com.sellenia.sitesurvey.model.survey.recording.ping.Ping;
import com.sellenia.sitesurvey.model.survey.recording.ping.PingSession;
import com.sellenia.sitesurvey.model.survey.recording.ping.RemoteHost;
import com.sellenia.sitesurvey.model.survey.recording.throughput.ActiveSurveyDirection;
import com.sellenia.sitesurvey.model.survey.recording.throughput.ActiveSurveyMode;
import com.sellenia.sitesurvey.model.survey.recording.throughput.ActiveSurveyProtocol;
import com.sellenia.sitesurvey.model.survey.recording.throughput.DefaultThroughputSession;
import com.sellenia.sitesurvey.model.survey.recording.throughput.Throughput;
import com.sellenia.sitesurvey.model.survey.recording.throughput.ThroughputSession;
import com.sellenia.sitesurvey.model.survey.route.DefaultRoutePoint;
import com.sellenia.sitesurvey.model.survey.route.Route;
import com.sellenia.sitesurvey.model.survey.route.RoutePoint;
import com.sellenia.sitesurvey.model.survey.scanning.ScanningConfiguration;
import com.sellenia.sitesurvey.project.json.DomainReference;
import com.sellenia.sitesurvey.project.json.InvalidProjectFormatException;
import com.sellenia.survey.esx.store.ComponentStore;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.map.DefaultMap;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.NullPosition;
import com.sellenia.wifi.DataRate;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.ScanningUnit;
import com.sellenia.wifi.UnknownDataRate;
import com.sellenia.wifi.UnknownScanningUnit;
import com.sellenia.wifi.WlanBand;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.channel.ChannelSet;
import com.sellenia.wifi.channel.UnknownChannel;
import com.sellenia.wifi.channel.UnknownChannelSet;
import com.sellenia.wifi.physics.Frequency;
import com.sellenia.wifi.physics.FrequencyInterval;
import com.sellenia.wifi.physics.Power;
import com.sellenia.wifi.regulatorydomain.RegulatoryDomain;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.OptionalLong;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Converts one survey per call. Apart from the component store it keeps no state between calls, so
 * every list and map is built fresh inside the called methods.
 */
public class SurveyModelToDomainConverter implements ModelToDomainConverter<Survey> {

    /**
     * A fraction, not a percentage: a stream duration that differs from the measured interval by
     * more than 25 percent of that interval is replaced. For a 10,000 ms interval, 12,000 ms is
     * kept (offset 0.2) and 13,000 ms is replaced (offset 0.3).
     */
    private static final double FIX_DURATION_THRESHOLD_PERCENT = 0.25;

    /**
     * Handed to every spectrum data source and to the recording factory, so the converted
     * measurements are read from this store.
     */
    private final ComponentStore componentStore;

    public SurveyModelToDomainConverter(ComponentStore componentStore) {
        this.componentStore = componentStore;
    }

    @Override
    public void modelToDomain(Survey model, DomainReference domainReference)
            throws InvalidProjectFormatException {

        // The lookup by model id decides between updating a survey already in the reference and
        // building a new one that starts with a NullRecording.
        com.sellenia.sitesurvey.model.survey.Survey domain = domainReference.getDomainObject(
                new ID(model.getId()),
                com.sellenia.sitesurvey.model.survey.Survey.class);
        // Captured before domain is reassigned below, because the recording is skipped only for a
        // survey that already existed.
        boolean isPreexisting = domain != null;
        if (domain == null) {
            domain = new com.sellenia.sitesurvey.model.survey.Survey(
                    new ID(model.getId()),
                    model.getName(),
                    NullRecording.getInstance());
        }

        // Set survey name to notes as well
        domain.getSurveyNote().setName(model.getName());

        // Survey start time in millis; measurement times in the model are relative to it
        long startTimeMillis = model.getStartTime().toInstant().toEpochMilli();

        Map map = domainReference.getDomainObject(
                new ID(model.getFloorPlanId()),
                DefaultMap.class);
        // The floor plan is checked even when the recording is not rebuilt, so a dangling map id
        // fails the whole survey.
        if (map == null) {
            throw new InvalidProjectFormatException("Survey " + model.getId().toString()
                    + " refers to nonexistent map: " + model.getFloorPlanId());
        }

        // Don't bother to create the custom recording if measurements will not change
        if (!isPreexisting || model.getStatus() != Base.StatusEnum.NO_CHANGES) {
            // Route positions are created on the floor plan, which is why the map lookup has to
            // succeed first.
            Route route = convertRoute(model, startTimeMillis, map);
            TimePoint startTime = ConverterUtils.timeModelToDomain(model.getStartTime());
            // Closed interval from the survey start to the start plus the converted duration. For
            // example, a start of 1,000,000 ms and a duration converting to 90,000 ms ends at
            // 1,090,000 ms.
            TimeInterval interval = TimeInterval.closed(startTime, TimePoint.from(
                    startTime.asJavaUtilDate().getTime() + ConverterUtils.nanosToMillis(model.getDuration())));

            // Filled by convertTracks as a side effect, with one entry per scanning unit, and only
            // afterwards passed to the recording factory.
            java.util.Map<ScanningUnit, List<AccessPointMeasurement>> accessPointMeasurementsByScannerMap =
                    new HashMap<>();
            // Must run before the recording is created, because this call is what fills
            // accessPointMeasurementsByScannerMap.
            List<Track> tracks = convertTracks(model, startTimeMillis, accessPointMeasurementsByScannerMap,
                    domainReference);

            // BLE measurements are not converted; the map stays empty.
            java.util.Map<BleAdapterInformation, List<BleDeviceMeasurement>> bleDeviceMeasurementsByScannerMap =
                    new HashMap<>();

            List<AssociationInterval> associationIntervals = convertAssociationIntervals(model, startTimeMillis,
                    domainReference);
            List<PingSession> pingSessions = convertPingSessions(model, startTimeMillis);
            List<ThroughputSession> throughputSessions = convertThroughputSessions(model, startTimeMillis);
            List<SpectrumMeasurementSession> spectrumSessions = convertSpectrumSessions(model, domainReference,
                    startTimeMillis);
            List<InterferenceDetectionEvent> interferenceDetectionEvents =
                    convertInterferenceDetectionEvents(model, startTimeMillis);

            // Stays empty unless the model carries a legacy id.
            OptionalLong legacyId = OptionalLong.empty();
            if (model.getLegacyId() != null) {
                legacyId = OptionalLong.of(model.getLegacyId());
            }
            // Replaces any recording a pre-existing survey had. Each converted list is passed as
            // an iterator in the factory's positional argument order.
            domain.setRecording(BinaryFileRecording.createBinaryFileRecording(interval, route,
                    tracks.iterator(), accessPointMeasurementsByScannerMap,
                    Collections.emptyIterator(),
                    bleDeviceMeasurementsByScannerMap, componentStore, legacyId,
                    pingSessions.iterator(),
                    throughputSessions.iterator(),
                    associationIntervals.iterator(),
                    spectrumSessions.iterator(),
                    interferenceDetectionEvents.iterator()));
        }

        // Notes, base fields and history are synced for every survey, including unchanged ones
        // whose recording was kept.
        ConverterUtils.ensureNotesAreSame(domainReference, model, domain.getSurveyNote(), model.getNoteIds());
        ConverterUtils.copyBaseFieldsModelToDomain(model, domain);
        ConverterUtils.copyObjectHistoryModelToDomain(model.getHistory(), domain.getHistory());

        // Registers the survey, new or reused, in the reference under its id and current status.
        domainReference.putDomainObject(domain.getId(), domain.getStatus(), domain,
                com.sellenia.sitesurvey.model.survey.Survey.class);
    }

    /**
     * Builds one SpectrumMeasurementSession per model session in two passes. The parts give the
     * overall frequency span and the steps per spectrum, then each sweep becomes a Spectrum whose
     * power values point into a stored chunk by offset and length.
     */
    private List<SpectrumMeasurementSession> convertSpectrumSessions(Survey model, DomainReference domainReference,
            long startTimeMillis) throws InvalidProjectFormatException {
        List<SpectrumMeasurementSession> spectrumSessions = new ArrayList<>();
        ID surveyId = new ID(model.getId());

        // Declared outside the session loop, so compact offsets keep growing across sessions and
        // chunks. With 250 steps per spectrum, successive sweeps start at 0, 250, 500 and so on,
        // even when the chunk id changes.
        int dataCtr = 0; // whole project data index ignoring chunks
        SpectrumDataSource dataSource = null; // Keep last data source alive
        for (SpectrumSession modelSpecSession : model.getSpectrumSessions()) {
            // The session interval is the session's start and end offsets converted and added to
            // the survey start.
            TimeInterval specSessionInterval = TimeInterval.over(
                    TimePoint.from(startTimeMillis + ConverterUtils.nanosToMillis(modelSpecSession.getStartTime())),
                    TimePoint.from(startTimeMillis + ConverterUtils.nanosToMillis(modelSpecSession.getEndTime())));

            // Sum of bin counts over all parts. Parts of 100 and 150 bins give 250 steps per
            // spectrum.
            int totalStepsPerSpectrum = 0;
            Frequency spectrumFromFreq = null;
            Frequency spectrumToFreq = null;
            List<SpectrumPartMeta> partMetas = new ArrayList<>();
            // Go through spectrum parts to calculate spectrum level parameters and steps per spectrum needed before
            // going to sweeps
            for (SpectrumPart modelSpecPart : modelSpecSession.getSpectrumParts()) {
                FrequencyInterval fi = new FrequencyInterval(Frequency.hertz(modelSpecPart.getStartFreq()),
                        Frequency.hertz(modelSpecPart.getEndFreq()));

                // Ensure absolute from and to values by checking all measurement parts
                if (spectrumFromFreq == null || spectrumFromFreq.isAbove(fi.low())) {
                    spectrumFromFreq = fi.low();
                }
                if (spectrumToFreq == null || spectrumToFreq.isBelow(fi.high())) {
                    spectrumToFreq = fi.high();
                }
                int stepCount = modelSpecPart.getBinCount();
                totalStepsPerSpectrum += stepCount;
                // A missing dwell time is stored as 0.
                partMetas.add(new SpectrumPartMeta(fi, Frequency.hertz(modelSpecPart.getResolutionFreq()),
                        modelSpecPart.getStepDwellTime() == null ? 0L : modelSpecPart.getStepDwellTime(),
                        stepCount));
            }
            FrequencyInterval totalFrequencyInterval = new FrequencyInterval(spectrumFromFreq, spectrumToFreq);

            SpectrumStorageType storageType;
            // Any storage type other than compact or compressed aborts the import.
            switch (modelSpecSession.getStorageType()) {
                case COMPACT:
                    storageType = SpectrumStorageType.COMPACT;
                    // Created only when no earlier session has already left a data source in the
                    // shared variable.
                    if (dataSource == null) {
                        dataSource = new CompactedSpectrumMeasurementsDataSource(componentStore, surveyId);
                    }
                    break;
                case COMPRESSED:
                    storageType = SpectrumStorageType.COMPRESSED;
                    if (dataSource == null) {
                        dataSource = new CompressedSpectrumMeasurementsDataSource(componentStore, surveyId);
                    }
                    break;
                default:
                    throw new InvalidProjectFormatException("Unsupported spectrum storage type: "
                            + modelSpecSession.getStorageType().toString());
            }

            // Every session must reference analyzer information that is already registered;
            // otherwise the import stops.
            SpectrumAnalyzerInformation info = domainReference.getDomainObject(
                    new ID(modelSpecSession.getSpectrumAnalyzerInformationId()),
                    SpectrumAnalyzerInformation.class);
            if (info == null) {
                throw new InvalidProjectFormatException("Survey " + model.getId().toString()
                        + " spectrum session refers to nonexistent SpectrumAnalyzerInformation: "
                        + modelSpecSession.getSpectrumAnalyzerInformationId().toString());
            }

            List<Spectrum> spectrums = new ArrayList<>();
            List<ID> chunkIdsForSession = new ArrayList<>();

            // A session without sweeps gets no chunk ids and no spectra, but it is still added
            // below.
            if (!modelSpecSession.getSweeps().isEmpty()) {
                // Process sweeps chunk by chunk
                int offsetInChunk = 0;
                int processedSweeps = 0;
                Iterator<SpectrumSweep> sweepIterator = modelSpecSession.getSweeps().iterator();
                // Each chunk id is recorded for the session. The sweep iterator is shared across
                // chunks, so each chunk continues where the previous one stopped.
                for (UUID chunkUuid : modelSpecSession.getChunks()) {
                    ID chunkId = new ID(chunkUuid);
                    chunkIdsForSession.add(chunkId);
                    // The per-chunk counters restart because compressed offsets are relative to
                    // the chunk.
                    processedSweeps = 0;
                    offsetInChunk = 0;
                    // A null sweepsPerChunk lets the current chunk take every remaining sweep.
                    while (sweepIterator.hasNext() && (modelSpecSession.getSweepsPerChunk() == null
                            || processedSweeps < modelSpecSession.getSweepsPerChunk())) {
                        SpectrumSweep modelSweep = sweepIterator.next();
                        TimeInterval sweepTi = TimeInterval.over(
                                TimePoint.from(startTimeMillis
                                        + ConverterUtils.nanosToMillis(modelSweep.getStartTime())),
                                TimePoint.from(startTimeMillis
                                        + ConverterUtils.nanosToMillis(modelSweep.getEndTime())));

                        // Compact data is addressed by the project-wide counter and holds all
                        // steps of a sweep in one block. That block is wrapped in a single part
                        // that uses the first part's interval, resolution and dwell time.
                        if (storageType == SpectrumStorageType.COMPACT) {
                            DataSourceSpectrumPowerMeasurements measurements =
                                    new DataSourceSpectrumPowerMeasurements(dataSource,
                                            new SpectrumDataIdentifier(chunkId, dataCtr, totalStepsPerSpectrum),
                                            false);
                            dataCtr += totalStepsPerSpectrum;
                            SpectrumPartMeta spm = partMetas.get(0);
                            spectrums.add(new Spectrum(sweepTi, totalFrequencyInterval,
                                    Collections.singletonList(new DefaultSpectrumPart(spm.frequencyInterval,
                                            spm.stepResolution, spm.stepDwellTimeNanos, measurements))));
                        } else if (storageType == SpectrumStorageType.COMPRESSED) {
                             // A new compressed source is created for each sweep and stored in the
                             // shared variable, so it is the source that later sessions find.
                             dataSource = new CompressedSpectrumMeasurementsDataSource(componentStore, surveyId);
                             List<com.sellenia.modelservice.spectrum.SpectrumPart> parts = new ArrayList<>();
                             // Each part reads its own bins consecutively within the chunk. With
                             // parts of 100 and 150 bins, the first sweep of a chunk reads 0–100
                             // and 100–250, and the second sweep starts at 250.
                             for (SpectrumPartMeta spm : partMetas) {
                                 DataSourceSpectrumPowerMeasurements measurements =
                                         new DataSourceSpectrumPowerMeasurements(dataSource,
                                                 new SpectrumDataIdentifier(chunkId, offsetInChunk, spm.stepCount),
                                                 false);
                                 offsetInChunk += spm.stepCount;
                                 parts.add(new DefaultSpectrumPart(spm.frequencyInterval, spm.stepResolution,
                                         spm.stepDwellTimeNanos, measurements));
                             }
                            // Counts sweeps against the sweepsPerChunk limit of the current chunk.
                            processedSweeps++;
                            spectrums.add(new Spectrum(sweepTi, totalFrequencyInterval, parts));
                        }
                     }
                 }
            }

            // A null sweepsPerChunk in the model becomes an empty Optional on the session.
            spectrumSessions.add(new SpectrumMeasurementSession(specSessionInterval, info,
                    totalFrequencyInterval, storageType, chunkIdsForSession,
                    modelSpecSession.getSweepsPerChunk() == null ? Optional.empty() :
                            Optional.of(modelSpecSession.getSweepsPerChunk()),
                    spectrums));
        }

        return spectrumSessions;
    }

    /**
     * Maps each model association interval to a domain interval. Its times are relative to the
     * survey start, and its association details come from optional model fields.
     */
    private List<AssociationInterval> convertAssociationIntervals(Survey model, long startTimeMillis,
            DomainReference domainReference) throws InvalidProjectFormatException {
        List<AssociationInterval> associationItervals = new ArrayList<>();
        for (com.sellenia.ess.model.AssociationInterval modelInterval : model.getAssociationIntervals()) {
            TimeInterval assocInterval = TimeInterval.over(
                    TimePoint.from(startTimeMillis + ConverterUtils.nanosToMillis(modelInterval.getStartTime())),
                    TimePoint.from(startTimeMillis + ConverterUtils.nanosToMillis(modelInterval.getEndTime())));

            // Without an adapter id, the association falls back to the unknown scanning unit
            // instead of failing.
            ScanningUnit scanningUnit = UnknownScanningUnit.getInstance();
            if (modelInterval.getWifiAdapterInformationId() != null) {
                scanningUnit = domainReference.getDomainObject(
                        new ID(modelInterval.getWifiAdapterInformationId()),
                        ScanningUnit.class);
                if (scanningUnit == null) {
                    throw new InvalidProjectFormatException("Survey " + model.getId().toString()
                            + " association interval refers to nonexistent WifiAdapterInformation "
                            + modelInterval.getWifiAdapterInformationId().toString());
                }
            }

            // Each absent optional field maps to an empty Optional or an Unknown value rather than
            // null. A present BSSID must parse as a MAC address.
            DefaultAssociation association = new DefaultAssociation(scanningUnit,
                    modelInterval.getBssid() == null ?
                            Optional.empty() :
                            Optional.of(MACAddress.parse(modelInterval.getBssid())),
                    modelInterval.getEssid() == null ?
                            Optional.empty() : Optional.of(modelInterval.getEssid()),
                    modelInterval.getPrimaryChannel() == null ?
                            UnknownChannel.getInstance() :
                            Channel.fromNumber(modelInterval.getPrimaryChannel()),
                    modelInterval.getTechnology() == null ?
                            WlanBand.UNKNOWN :
                            ConverterUtils.technologyModelToDomain(modelInterval.getTechnology()),
                    modelInterval.getTxDataRate() == null ?
                            UnknownDataRate.INSTANCE :
                            DataRate.bitsPerSecond(modelInterval.getTxDataRate()),
                    modelInterval.getRxDataRate() == null ?
                            UnknownDataRate.INSTANCE :
                            DataRate.bitsPerSecond(modelInterval.getRxDataRate()));

            // The interval carries the adapter's MAC address only when a real adapter was
            // resolved.
            associationItervals.add(new DefaultAssociationInterval(
                    UnknownScanningUnit.getInstance().equals(scanningUnit) ?
                            Optional.empty() :
                            Optional.of(scanningUnit.getMacAddress()),
                    association,
                    assocInterval));
        }
        return associationItervals;
    }

    /**
     * Flattens the route segments into one ordered point list. A NullPosition point is placed
     * between consecutive segments to mark the break.
     */
    private Route convertRoute(Survey model,
                               long startTimeMillis,
                               Map map) throws InvalidProjectFormatException {
        List<RoutePoint> domainRoutePoints = new ArrayList<>();
        // Set to -1 until the first point is emitted, so no break marker precedes the first
        // points.
        long lastTimeMillis = -1;
        for (List<com.sellenia.ess.model.RoutePoint> modelRouteSegment : model.getRoutePoints()) {
            // The marker goes 1 ms after the previous segment's last point: a segment ending at
            // 5,000 ms gets a NullPosition point at 5,001 ms.
            if (lastTimeMillis != -1) {
                // When continuing to new segment of points, change to empty position to mark discontinuing step
                domainRoutePoints.add(new DefaultRoutePoint(NullPosition.INSTANCE,
                        TimePoint.from(lastTimeMillis + 1L)));
            }
            for (com.sellenia.ess.model.RoutePoint modelRoutePoint : modelRouteSegment) {
                // Updated for every point, so it holds the last point's time when the next segment
                // starts.
                lastTimeMillis = startTimeMillis + ConverterUtils.nanosToMillis(modelRoutePoint.getTime());
                domainRoutePoints.add(new DefaultRoutePoint(
                        map.createPosition(ConverterUtils.coordModelToDomain(modelRoutePoint.getLocation())),
                        TimePoint.from(lastTimeMillis)));
            }
        }
        Route route = new Route(domainRoutePoints);
        return route;
    }

    /**
     * Converts interference events whose instance's reference event is of the spectrum signature
     * fitting type. Type, band and signature data are shared through that reference event.
     */
    private List<InterferenceDetectionEvent> convertInterferenceDetectionEvents(Survey model,
                                                                                long startTimeMillis)
            throws InvalidProjectFormatException {
        // Events can be missing
        if (model.getInterferenceDetectionEvents() == null) {
            // A missing event list yields an empty list instead of an exception.
            return new ArrayList<>();
        }

        List<InterferenceDetectionEvent> domainEvents = new ArrayList<>();

        // Map each instance id to its last event that carries a detection type, so the interferer type and
        // properties can be recreated for every event of the instance.
        java.util.Map<UUID, com.sellenia.ess.model.InterferenceDetectionEvent> instanceReference = model
                .getInterferenceDetectionEvents().stream()
                .filter(event -> event.getDetectionType() != null)
                .collect(Collectors.toMap(com.sellenia.ess.model.InterferenceDetectionEvent::getInstanceId,
                        Function.identity(),
                        (event1, event2) -> event2));

        // Loop through all events and take the type and properties from the referenced event.
        for (com.sellenia.ess.model.InterferenceDetectionEvent modelEvent
                : model.getInterferenceDetectionEvents()) {

            // An instance with no event carrying a detection type has no reference event, and the
            // import aborts.
            if (!instanceReference.containsKey(modelEvent.getInstanceId())) {
                throw new InvalidProjectFormatException(String.format("Orphaned event (%s) with instance id %s in " +
                        "survey %s", modelEvent, modelEvent.getInstanceId(), model.getId().toString()));
            }

            // Device type, band and signature fields come from the reference event. Time, event
            // type, frequency and power come from the current event.
            com.sellenia.ess.model.InterferenceDetectionEvent modelEventRef =
                    instanceReference.get(modelEvent.getInstanceId());

            InterfererDeviceType deviceType =
                    ConverterUtils.interfererDeviceModelToDomain(modelEventRef.getDeviceType());
            ID instanceId = new ID(modelEvent.getInstanceId());
            TimePoint time = TimePoint.from(
                    startTimeMillis + ConverterUtils.nanosToMillis(modelEvent.getTime()));

            // Stays null for any model event type other than the three listed.
            DefaultInterferenceDetectionEvent.InterferenceDetectionEventType eventType = null;
            switch (modelEvent.getEventType()) {
                case ACTIVE:
                    eventType = DefaultInterferenceDetectionEvent.InterferenceDetectionEventType.ACTIVE;
                    break;
                case DOWN:
                    eventType = DefaultInterferenceDetectionEvent.InterferenceDetectionEventType.DOWN;
                    break;
                case UP:
                    eventType = DefaultInterferenceDetectionEvent.InterferenceDetectionEventType.UP;
                    break;
            }
            FrequencyBand band = ConverterUtils.frequencyBandModelToDomain(modelEventRef.getFrequencyBand());

            // Safe to switch on because the filter above admits only events with a non-null
            // detection type.
            switch (modelEventRef.getDetectionType()) {
                case SPECTRUM_SIGNATURE_FITTING:
                    // Not mandatory so check
                    String identifier = modelEventRef.getAttributes().getSignatureIdentifier();
                    Long firstId = modelEventRef.getAttributes().getSignatureFirstIdentified();
                    // When the first identified time is missing, the event's own time is used.
                    TimePoint first = firstId == null ? time : TimePoint.from(
                            startTimeMillis + ConverterUtils.nanosToMillis(firstId));
                    FrequencyInterval frequencyInterval;
                    // A frequency interval is built only when both centre frequency and bandwidth
                    // are present; otherwise the event gets an empty Optional.
                    if (modelEvent.getAttributes().getCenterFrequency() != null &&
                            modelEvent.getAttributes().getBandWidth() != null) {
                        frequencyInterval = FrequencyInterval.createFromCenterFrequencyAndSpan(
                                Frequency.hertz(modelEvent.getAttributes().getCenterFrequency()),
                                Frequency.hertz(modelEvent.getAttributes().getBandWidth()));
                    } else {
                        frequencyInterval = null;
                    }
                    Power power = ConverterUtils.powerModelToDomain(modelEvent.getAttributes().getPower());
                    domainEvents.add(new SpectrumSignatureBasedInterferenceDetectionEvent(
                            deviceType, instanceId, identifier, time, first, eventType,
                            Optional.ofNullable(frequencyInterval),
                            band, power, true));
                    break;
                default:
                    // Only spectrum signature fitting detections are converted
                    continue;
            }
        }

        return domainEvents;
    }

    /**
     * Copies each throughput session's settings and per-cycle results, filling missing numeric
     * fields with fixed defaults.
     */
    private List<ThroughputSession> convertThroughputSessions(Survey model, long startTimeMillis) {
        List<ThroughputSession> throughputSessions = new ArrayList<>();
        for (com.sellenia.ess.model.ThroughputSession modelTps : model.getThroughputSessions()) {
            DefaultThroughputSession domainTps = new DefaultThroughputSession();
            // Modes, directions and protocols outside the listed cases leave the matching setter
            // uncalled.
            switch (modelTps.getMode()) {
                case IPERF2: domainTps.setMode(ActiveSurveyMode.IPERF2); break;
                case IPERF3: domainTps.setMode(ActiveSurveyMode.IPERF3); break;
            }
            domainTps.setHost(modelTps.getHost());
            // A missing port, buffer length or stream count is stored as -1.
            domainTps.setPort(modelTps.getPort() == null ? -1 : modelTps.getPort());
            domainTps.setBufferLength(modelTps.getBufferLength() == null ? -1 : modelTps.getBufferLength());
            domainTps.setParallelStreams(modelTps.getParallelStreams() == null ? -1 : modelTps.getParallelStreams());
            // The cycle is converted to seconds and cast to int.
            domainTps.setCycle((int)ConverterUtils.nanosToSeconds(modelTps.getCycle()));
            switch (modelTps.getDirection()) {
                case INBOUND: domainTps.setDirection(ActiveSurveyDirection.INBOUND); break;
                case OUTBOUND: domainTps.setDirection(ActiveSurveyDirection.OUTBOUND); break;
            }
            switch (modelTps.getTestProtocol()) {
                case TCP: domainTps.setProtocol(ActiveSurveyProtocol.TCP); break;
                case UDP: domainTps.setProtocol(ActiveSurveyProtocol.UDP); break;
            }
            // A missing data rate is stored as 0.
            domainTps.setDataRate(modelTps.getDataRate() == null ? 0L : modelTps.getDataRate());

            List<Throughput> domainThroughputs = new ArrayList<>();
            for (com.sellenia.ess.model.Throughput modelTp : modelTps.getThroughputs()) {
                Throughput domainTp = new Throughput();
                domainTp.setStartTime(TimePoint.from(startTimeMillis
                        + ConverterUtils.nanosToMillis(modelTp.getStartTime())));
                domainTp.setEndTime(TimePoint.from(startTimeMillis
                        + ConverterUtils.nanosToMillis(modelTp.getEndTime())));
                domainTp.setSuccess(modelTp.isSuccess());
                if (domainTp.isSuccess()) {
                    // For successful cycles, each missing statistic defaults to zero.
                    domainTp.setStreamId(modelTp.getStreamId() == null ? 0 : modelTp.getStreamId());
                    domainTp.setData(modelTp.getData() == null ? 0L : modelTp.getData());
                    domainTp.setStreamDurationMillis(modelTp.getStreamDuration() == null ? 0L
                            : ConverterUtils.nanosToMillis(modelTp.getStreamDuration()));
                    domainTp.setErrors(modelTp.getErrors() == null ? 0 : modelTp.getErrors());
                    domainTp.setOutOfOrder(modelTp.getOutOfOrder() == null ? 0 : modelTp.getOutOfOrder());
                    domainTp.setPackets(modelTp.getPackets() == null ? 0 : modelTp.getPackets());
                    domainTp.setJitterInSeconds(modelTp.getJitter() == null ? 0.0 : ConverterUtils.nanosToSeconds(
                            modelTp.getJitter()));

                    // Must run after start, end and stream duration are set, because it compares
                    // all three.
                    fixDurationIfBroken(domainTp);
                } else {
                    // Default for failed cycle stats
                    domainTp.setStreamId(0);
                    domainTp.setData(0L);
                    domainTp.setStreamDurationMillis(0L);
                    domainTp.setErrors(0);
                    domainTp.setOutOfOrder(0);
                    domainTp.setPackets(0);
                    domainTp.setJitterInSeconds(0.0);
                }
                domainThroughputs.add(domainTp);
            }
            domainTps.setThroughputs(domainThroughputs);
            throughputSessions.add(domainTps);
        }
        return throughputSessions;
    }

    // Replace a non-positive stream duration, or one that differs too much from the measured start-to-end
    // interval, with the measured interval length.
    private void fixDurationIfBroken(Throughput domainTp) {

        // Applies only to successful results whose stream duration is below Integer.MAX_VALUE.
        if (domainTp.isSuccess() && domainTp.getStreamDurationMillis() < Integer.MAX_VALUE) {
            long duration = domainTp.getEndTime().asJavaUtilDate().getTime() -
                    domainTp.getStartTime().asJavaUtilDate().getTime();

            // When start equals end, the division gives infinity, or NaN if the stream duration is
            // also 0. Either way the check below sets the duration to 0.
            double relativeDurationOffset = (double) Math.abs(domainTp.getStreamDurationMillis() - duration) / duration;

            // Example: a 10,000 ms interval with a stored 0 ms or 14,000 ms duration becomes
            // 10,000 ms, while 11,000 ms is kept.
            if (domainTp.getStreamDurationMillis() <= 0 || relativeDurationOffset > FIX_DURATION_THRESHOLD_PERCENT) {
                domainTp.setStreamDurationMillis(duration);
            }
        }
    }

    /**
     * Converts each ping session into a remote host plus its pings, numbering the pings in order.
     */
    private List<PingSession> convertPingSessions(Survey model, long startTimeMillis) {
        List<PingSession> domainPingSessions = new ArrayList<>();
        for (com.sellenia.ess.model.PingSession modelPingSession : model.getPingSessions()) {
            // The unspecified address family is used when the model gives no resolved address
            // version.
            Host resolvedHost = new Host(AddressFamily.AF_UNSPEC);
            if (modelPingSession.getResolvedAddressVersion() != null) {
                switch (modelPingSession.getResolvedAddressVersion()) {
                    case IPV4: resolvedHost = Host.IPv4.fromString(modelPingSession.getResolvedAddress()); break;
                    case IPV6: resolvedHost = Host.IPv6.fromString(modelPingSession.getResolvedAddress()); break;
                    // Any other address version skips the whole session, pings included.
                    default: continue;
                }
            }

            // Sequence numbers start at 0 for each session and count every ping, whatever its
            // outcome. A send failure, a reply and a missing reply get 0, 1 and 2.
            int sequence = 0;
            List<Ping> domainPings = new ArrayList<>();
            if (modelPingSession.getPings() != null) {
                for (com.sellenia.ess.model.Ping ping : modelPingSession.getPings()) {
                    TimePoint time = TimePoint.from(startTimeMillis
                            + ConverterUtils.nanosToMillis(ping.getSendTime()));
                    // Send failure is tested first, so a failed ping is never recorded as
                    // unanswered even though it has no round trip time.
                    if (ping.isSendFailed() != null && ping.isSendFailed()) {
                        domainPings.add(Ping.createWithSendingFailed(
                                ping.getSendTime(),
                                sequence++,
                                time));
                    } else if (ping.getRoundTripTime() == null) {
                        // A ping that was sent but has no round trip time is recorded as
                        // unanswered.
                        domainPings.add(Ping.createWithoutReply(
                                ping.getSendTime(),
                                sequence++,
                                time));
                    } else {
                        domainPings.add(Ping.create(
                                ping.getSendTime(),
                                sequence++,
                                time,
                                ping.getRoundTripTime()));
                    }
                }
            }
            // The requested address is kept next to the resolved host.
            domainPingSessions.add(new DefaultPingSession(
                    new RemoteHost(modelPingSession.getRequestedAddress(), resolvedHost),
                    domainPings));
        }
        return domainPingSessions;
    }

    /**
     * Builds one DefaultTrack per Wi-Fi track. Each track's resolved access point measurements are
     * also stored in the caller's map under its scanning unit.
     */
    private List<Track> convertTracks(Survey model, long startTimeMillis,
            java.util.Map<ScanningUnit, List<AccessPointMeasurement>> accessPointMeasurementsByScannerMap,
            DomainReference domainReference) throws InvalidProjectFormatException {
        List<Track> tracks = new ArrayList<>();
        for (WifiTrack modelTrack : model.getWifiTracks()) {
            // One scan interval per scanning, with offsets converted and added to the survey
            // start.
            List<TimeInterval> timeIntervals = new ArrayList<>();
            for (Scanning modelScanning : modelTrack.getScannings()) {
                timeIntervals.add(TimeInterval.over(
                        TimePoint.from(startTimeMillis + ConverterUtils.nanosToMillis(modelScanning.getStartTime())),
                                TimePoint.from(startTimeMillis + ConverterUtils.nanosToMillis(modelScanning.getEndTime()))));
            }
            // Tracks without an adapter id use the unknown scanning unit; a present but
            // unregistered id aborts.
            ScanningUnit scanningUnit = UnknownScanningUnit.getInstance();
            if (modelTrack.getWifiAdapterInformationId() != null) {
                scanningUnit = domainReference.getDomainObject(
                        new ID(modelTrack.getWifiAdapterInformationId()),
                        ScanningUnit.class);
                if (scanningUnit == null) {
                    throw new InvalidProjectFormatException("Survey " + model.getId().toString()
                            + " track refers to nonexistent adapter "
                            + modelTrack.getWifiAdapterInformationId().toString());
                }
            }
            // A missing channel wait time is stored as -1; a present one is converted to
            // milliseconds and cast to int.
            int scanConfigChWaitTime = modelTrack.getChannelWaitTime() == null ? -1
                    : (int)ConverterUtils.nanosToMillis(modelTrack.getChannelWaitTime());
            // Without a channel list, the unknown channel set is used; otherwise each channel
            // number is mapped through Channel.fromNumber.
            ChannelSet scanConfigChannels = modelTrack.getChannels() == null ? UnknownChannelSet.getInstance()
                    : new ChannelSet(modelTrack.getChannels().stream().map(ch -> Channel.fromNumber(ch)).
                            collect(Collectors.toList()));
            Set<WlanBand> scanConfigTechnologies = modelTrack.getTechnologies() == null ? Collections.emptySet()
                    : ConverterUtils.technologiesModelToDomain(modelTrack.getTechnologies());
            RegulatoryDomain scanConfigReguatoryDomain = ConverterUtils.regulatoryDomainModelToDomain(
                    modelTrack.getRegulatoryDomain());
            ScanningConfiguration scanningConfiguration = new ScanningConfiguration(scanConfigChWaitTime,
                    scanConfigChannels, scanConfigTechnologies, scanConfigReguatoryDomain);
            List<AccessPointMeasurement> accessPointMeasurements = new ArrayList<>();
            // Every referenced access point measurement must already be registered.
            for (UUID apmId : modelTrack.getAccessPointMeasurementIds()) {
                AccessPointMeasurement apm = domainReference.getDomainObject(
                        new ID(apmId),
                        AccessPointMeasurement.class);
                if (apm == null) {
                    throw new InvalidProjectFormatException("Survey " + model.getId().toString()
                            + " track refers to nonexistent access point measurement " + apmId.toString());
                }
                accessPointMeasurements.add(apm);
            }
            // A put on a HashMap, so tracks that resolve to an equal scanning unit, such as two
            // without an adapter id, leave only the last track's list.
            accessPointMeasurementsByScannerMap.put(scanningUnit, accessPointMeasurements);
            // A missing secondary flag defaults to false and a missing primary flag to true.
            DefaultTrack track = new DefaultTrack(timeIntervals, scanningUnit, scanningConfiguration,
                    modelTrack.isSecondary() == null ? false : modelTrack.isSecondary(),
                    modelTrack.isPrimary() == null ? true : modelTrack.isPrimary());
            // The binary file id is required; it is wrapped in an ID without a null check.
            track.setBinaryFileId(new ID(modelTrack.getBinaryFileId()));
            tracks.add(track);
        }
        return tracks;
    }

    /**
     * Per-part values collected in the first pass over spectrum parts and reused for every sweep
     * of the session.
     */
    private class SpectrumPartMeta {
        private final FrequencyInterval frequencyInterval;
        private final Frequency stepResolution;
        /**
         * 0 when the model part has no dwell time.
         */
        private final long stepDwellTimeNanos;
        /**
         * Number of power values this part contributes per sweep. It is both the read length and
         * the offset step for compressed data.
         */
        private final int stepCount;

        public SpectrumPartMeta(FrequencyInterval frequencyInterval, Frequency stepResolution,
                long stepDwellTimeNanos, int stepCount) {
            this.frequencyInterval = frequencyInterval;
            this.stepResolution = stepResolution;
            this.stepDwellTimeNanos = stepDwellTimeNanos;
            this.stepCount = stepCount;
        }
    }

}
