/*
 * Converts a domain survey and its recording into the serialized survey model, then registers it
 * in a ModelReference along with its lookup entry and the objects it refers to. domainToModel
 * first copies the base fields and timing. It then runs one conversion step for each kind of
 * recorded data: notes, route, WiFi tracks, spectrum sessions, interference events, association
 * intervals, ping sessions and throughput sessions. Recorded timestamps are stored as offsets from
 * the recording begin time, handed to ConverterUtils.millisToNanos. Adapter, scan-device,
 * spectrum-analyzer and access point measurement objects get their ids from the injected caches
 * and are built only when the ModelReference does not hold them yet. WiFi track binary data is
 * written here, whereas spectrum chunk data must already be present in the ModelReference.
 */
package com.sellenia.sitesurvey.project.json.converter;

import com.domainlanguage.time.TimeInterval;
import com.sellenia.ess.model.AssociationInterval;
import com.sellenia.ess.model.Base;
import com.sellenia.ess.model.InterferenceDetectionEvent;
import com.sellenia.ess.model.InterferenceDetectionEventAttributes;
import com.sellenia.ess.model.PingSession;
import com.sellenia.ess.model.RoutePoint;
import com.sellenia.ess.model.Scanning;
import com.sellenia.ess.model.SpectrumPart;
import com.sellenia.ess.model.SpectrumSession;
import com.sellenia.ess.model.SpectrumSweep;
import com.sellenia.ess.model.SurveyLookup;
import com.sellenia.ess.model.Throughput;
import com.sellenia.ess.model.ThroughputSession;
import com.sellenia.ess.model.WifiAdapterInformation;
import com.sellenia.ess.model.WifiTrack;
import com.sellenia.rssinormalization.DeviceIdentification;
import com.sellenia.sitesurvey.model.NonBaseEntityIdCache;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.ble.BleAdapterInformation;
import com.sellenia.sitesurvey.model.ble.BleDeviceMeasurement;
import com.sellenia.sitesurvey.model.interferer.SpectrumSignatureBasedInterferenceDetectionEvent;
import com.sellenia.sitesurvey.model.note.Note;
import com.sellenia.sitesurvey.model.scandevice.ScanDeviceInformation;
import com.sellenia.sitesurvey.model.spectrum.Spectrum;
import com.sellenia.sitesurvey.model.spectrum.SpectrumAnalyzerInformation;
import com.sellenia.sitesurvey.model.spectrum.SpectrumMeasurementSession;
import com.sellenia.sitesurvey.model.spectrum.SpectrumStorageType;
import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.sitesurvey.model.survey.SurveyNote;
import com.sellenia.sitesurvey.model.survey.recording.Recording;
import com.sellenia.sitesurvey.model.survey.recording.Track;
import com.sellenia.sitesurvey.model.survey.recording.ping.Ping;
import com.sellenia.sitesurvey.model.survey.recording.throughput.ActiveSurveyProtocol;
import com.sellenia.sitesurvey.model.survey.route.Route;
import com.sellenia.sitesurvey.model.survey.scanning.ScanningConfiguration;
import com.sellenia.sitesurvey.project.json.InMemoryDataResource;
import com.sellenia.sitesurvey.project.json.InvalidProjectFormatException;
import com.sellenia.sitesurvey.project.json.ModelReference;
import com.sellenia.sitesurvey.project.json.ProjectComponent;
import com.sellenia.sitesurvey.project.json.wifitrack.WifiTrackBinaryWriter;
import com.sellenia.sitesurvey.project.json.wifitrack.WifiTrackHeader;
import com.sellenia.survey.model.entity.EntityStatus;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.wifi.Driver;
import com.sellenia.wifi.ScanningUnit;
import com.sellenia.wifi.UnknownScanningUnit;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

/**
 * Keeps no per-call state beyond the injected caches and converter, so everything a conversion
 * produces ends up in the ModelReference passed to domainToModel.
 */
public class SurveyDomainToModelConverter implements DomainToModelConverter<Survey> {
    
    /**
     * Supplies the ID and entity status for each ScanningUnit; that ID also becomes the id of the
     * WifiAdapterInformation written for the unit.
     */
    private final NonBaseEntityIdCache<ScanningUnit> scanningUnitIdCache;
    private final NonBaseEntityIdCache<BleAdapterInformation> bleAdapterInformationIdCache;
    /**
     * Supplies ids and statuses for scan device information. This information is reached both from
     * WiFi adapters and from spectrum analyzers, and both paths go through
     * ensureHasScanDeviceInformationFor and this same cache.
     */
    private final NonBaseEntityIdCache<ScanDeviceInformation> scanDeviceInformationIdCache;
    /**
     * Supplies ids and statuses for the analyzer information linked from each spectrum session.
     */
    private final NonBaseEntityIdCache<SpectrumAnalyzerInformation> spectrumAnalyzerInformationIdCache;
    /**
     * Maps each AccessPointMeasurement to the ID under which it is stored in the ModelReference
     * and listed in WiFi tracks.
     */
    private final NonBaseEntityIdCache<AccessPointMeasurement> accessPointMeasurementIdCache;
    private final NonBaseEntityIdCache<BleDeviceMeasurement> bleDeviceMeasurementIdCache;
    /**
     * Converts an access point measurement the first time any WiFi track refers to it.
     */
    private final AccessPointMeasurementDomainToModelConverter accessPointMeasurementDomainToModelConverter;
    
    public SurveyDomainToModelConverter(NonBaseEntityIdCache<ScanningUnit> scanningUnitIdCache,
                                        NonBaseEntityIdCache<BleAdapterInformation> bleAdapterInformationIdCache,
                                        NonBaseEntityIdCache<ScanDeviceInformation> scanDeviceInformationIdCache,
                                        NonBaseEntityIdCache<SpectrumAnalyzerInformation> soectrumAnalyzerInformationIdCache,
                                        NonBaseEntityIdCache<AccessPointMeasurement> accessPointMeasurementIdCache,
                                        NonBaseEntityIdCache<BleDeviceMeasurement> bleDeviceMeasurementIdCache,
                                        AccessPointMeasurementDomainToModelConverter accessPointMeasurementDomainToModelConverter) {
        super();
        this.scanningUnitIdCache = scanningUnitIdCache;
        this.bleAdapterInformationIdCache = bleAdapterInformationIdCache;
        this.scanDeviceInformationIdCache = scanDeviceInformationIdCache;
        this.spectrumAnalyzerInformationIdCache = soectrumAnalyzerInformationIdCache;
        this.accessPointMeasurementIdCache = accessPointMeasurementIdCache;
        this.bleDeviceMeasurementIdCache = bleDeviceMeasurementIdCache;
        this.accessPointMeasurementDomainToModelConverter = accessPointMeasurementDomainToModelConverter;
    }
    
    @Override
    public void domainToModel(ID id, EntityStatus status, Survey domain, ModelReference modelReference)
            throws InvalidProjectFormatException {
        // A fresh model object; every field below is set on it before it is registered at the end.
        com.sellenia.ess.model.Survey model = new com.sellenia.ess.model.Survey();
        ConverterUtils.copyBaseFieldsDomainToModel(domain, model);
        model.setHistory(ConverterUtils.copyObjectHistoryDomainToModel(domain.getHistory()));
        Recording recording = domain.getRecording();
        // The start time is the recording begin, and the duration is the length of the recording's
        // time interval.
        model.setStartTime(ConverterUtils.timeDomainToModel(recording.getBegin()));
        model.setDuration(ConverterUtils.durationDomainToModel(recording.getTimeInterval().length()));
        model.setName(domain.getSurveyNote().getName());
        // The order of these steps matters. convertRoute sets the floor plan id that the
        // SurveyLookup below copies. It also throws when no route point has a known position, in
        // which case neither the survey nor its lookup is stored.
        convertNote(domain, modelReference, model);
        convertRoute(domain, model, recording);
        convertWifiTracks(domain, modelReference, recording, model);
        convertSpectrumSessions(modelReference, model, recording);
        convertInterferenceDetectionEvents(model, recording);
        // Filled only by convertAssociationIntervals, with the adapter ids that took part in an
        // association; adapters that appear only in WiFi tracks are not added.
        Set<UUID> activeAdapters = new HashSet<>();
        convertAssociationIntervals(modelReference, model, recording, activeAdapters);
        convertPingSessions(model, recording);
        convertThroughputSessions(model, recording);
        // Copies the set into a list; HashSet iteration order is unspecified, so the order of the
        // ids may differ between runs.
        model.setActiveSurveyAdapterInformationIds(new ArrayList<>(activeAdapters));
        // The lookup pairs the survey id with its floor plan id and is stored as a separate model
        // object next to the survey.
        SurveyLookup lookup = new SurveyLookup();
        lookup.setSurveyId(domain.getId().toUuid());
        lookup.setFloorPlanId(model.getFloorPlanId());
        modelReference.putModelObject(lookup, SurveyLookup.class);
        // The survey is registered last, after everything it refers to has already been put into
        // modelReference.
        modelReference.putModelObject(model, com.sellenia.ess.model.Survey.class);
    }

    /**
     * Converts each throughput session in iteration order. An unknown mode aborts the whole
     * conversion with InvalidProjectFormatException, while an unmatched direction or protocol only
     * leaves that field unset.
     */
    private void convertThroughputSessions(com.sellenia.ess.model.Survey model, Recording recording) throws InvalidProjectFormatException {
        // Read once per call; every result's start and end below is an offset from this instant.
        long startTimeMillis = recording.getBegin().asJavaUtilDate().getTime();
        List<ThroughputSession> modelThroughputSessions = new ArrayList<>();
        Iterator<com.sellenia.sitesurvey.model.survey.recording.throughput.ThroughputSession> tpsIt = recording.throughputSessionIterator();
        while (tpsIt.hasNext()) {
            com.sellenia.sitesurvey.model.survey.recording.throughput.ThroughputSession domainTps = tpsIt.next();
            ThroughputSession modelTps = new ThroughputSession();
            switch (domainTps.getMode()) {
                case IPERF2:
                    modelTps.setMode(ThroughputSession.ModeEnum.IPERF2);
                    break;
                case IPERF3:
                    modelTps.setMode(ThroughputSession.ModeEnum.IPERF3);
                    break;
                default:
                    throw new InvalidProjectFormatException("Unknown throughput session mode: " + domainTps.getMode());
            }
            modelTps.setHost(domainTps.getHost());
            // The cycle is multiplied by 10^9 in long arithmetic, so a cycle of 5 becomes
            // 5,000,000,000; the L suffix keeps the product out of int range limits.
            modelTps.setCycle(domainTps.getCycle() * 1000000000L);
            // A zero or negative buffer length, parallel stream count, port or data rate counts as
            // not configured and leaves the model field unset.
            if (domainTps.getBufferLength() > 0) {
                modelTps.setBufferLength(domainTps.getBufferLength());
            }
            if (domainTps.getParallelStreams() > 0) {
                modelTps.setParallelStreams(domainTps.getParallelStreams());
            }
            if (domainTps.getPort() >0) {
                modelTps.setPort(domainTps.getPort());
            }
            switch (domainTps.getDirection()) {
                case INBOUND:
                    modelTps.setDirection(ThroughputSession.DirectionEnum.INBOUND);
                    break;
                case OUTBOUND:
                    modelTps.setDirection(ThroughputSession.DirectionEnum.OUTBOUND);
                    break;
            }
            switch (domainTps.getProtocol()) {
                case TCP:
                    modelTps.setTestProtocol(ThroughputSession.TestProtocolEnum.TCP);
                    break;
                case UDP:
                    modelTps.setTestProtocol(ThroughputSession.TestProtocolEnum.UDP);
                    break;
            }
            if (domainTps.getDataRate() > 0) {
                modelTps.setDataRate(Double.valueOf(domainTps.getDataRate()));
            }
            List<Throughput> modelThroughputs = new ArrayList<>();
            // Results keep the order in which the session's iterator returns them.
            Iterator<com.sellenia.sitesurvey.model.survey.recording.throughput.Throughput> tpIt = domainTps.getThroughputsIterator();
            while (tpIt.hasNext()) {
                com.sellenia.sitesurvey.model.survey.recording.throughput.Throughput domainTp = tpIt.next();
                Throughput modelTp = new Throughput();
                // Offsets from the recording begin: a result running from 1500 ms to 2750 ms after
                // begin passes 1500 and 2750 to millisToNanos.
                modelTp.setStartTime(ConverterUtils.millisToNanos(domainTp.getStartTime().asJavaUtilDate().getTime() - startTimeMillis));
                modelTp.setEndTime(ConverterUtils.millisToNanos(domainTp.getEndTime().asJavaUtilDate().getTime() - startTimeMillis));
                modelTp.setSuccess(domainTp.isSuccess());
                // For these per-result counters only a negative value means not available and is
                // omitted; zero is written as a real value, unlike the session settings above.
                if (domainTp.getStreamId() >= 0) {
                    modelTp.setStreamId(domainTp.getStreamId());
                }
                if (domainTp.getData() >= 0) {
                    modelTp.setData(domainTp.getData());
                }
                if (domainTp.getStreamDurationMillis() >= 0) {
                    modelTp.setStreamDuration(ConverterUtils.millisToNanos(domainTp.getStreamDurationMillis()));
                }
                if (domainTp.getErrors() >= 0) {
                    modelTp.setErrors(domainTp.getErrors());
                }
                if (domainTp.getOutOfOrder() >= 0) {
                    modelTp.setOutOfOrder(domainTp.getOutOfOrder());
                }
                if (domainTp.getPackets() >= 0) {
                    modelTp.setPackets(domainTp.getPackets());
                }
                // Jitter is recorded only for successful UDP results; TCP results and failed runs
                // never carry it.
                if (domainTp.isSuccess() && domainTps.getProtocol() == ActiveSurveyProtocol.UDP) {
                    if (domainTp.getJitterInSeconds() >= 0) {
                        // Seconds are scaled to nanoseconds and rounded, so 0.0012 s becomes
                        // 1,200,000.
                        modelTp.setJitter(Math.round(domainTp.getJitterInSeconds() * 1000000000));
                    }
                }
                modelThroughputs.add(modelTp);
            }
            modelTps.setThroughputs(modelThroughputs);
            modelThroughputSessions.add(modelTps);
        }
        model.setThroughputSessions(modelThroughputSessions);
    }

    private void convertPingSessions(com.sellenia.ess.model.Survey model, Recording recording) {
        long startTimeMillis = recording.getBegin().asJavaUtilDate().getTime();
        List<PingSession> modelPingSessions = new ArrayList<>();
        Iterator<com.sellenia.sitesurvey.model.survey.recording.ping.PingSession> pingSessionIt = recording.pingSessionIterator();
        while (pingSessionIt.hasNext()) {
            com.sellenia.sitesurvey.model.survey.recording.ping.PingSession domainPingSession = pingSessionIt.next();
            PingSession modelPingSession = new PingSession();
            // Without a remote host the session gets no address fields. With one, the requested
            // host is always copied, but the resolved address and its version are set only for
            // IPv4 or IPv6; any other family leaves both unset.
            if (domainPingSession.getRemoteHost() != null) {
                modelPingSession.setRequestedAddress(domainPingSession.getRemoteHost().getRequestedHost()); 
                switch (domainPingSession.getRemoteHost().getResolvedHost().getAddressFamily()) {
                    case AF_INET:
                        modelPingSession.setResolvedAddressVersion(PingSession.ResolvedAddressVersionEnum.IPV4);
                        modelPingSession.setResolvedAddress(domainPingSession.getRemoteHost().getResolvedHost().getAddressAsString());
                        break;
                    case AF_INET6:
                        modelPingSession.setResolvedAddressVersion(PingSession.ResolvedAddressVersionEnum.IPV6);
                        modelPingSession.setResolvedAddress(domainPingSession.getRemoteHost().getResolvedHost().getAddressAsString());
                        break;
                    default:
                        break;
                }
            }
            Iterator<Ping> pingIt = domainPingSession.getPings();
            List<com.sellenia.ess.model.Ping> modelPings = new ArrayList<>();
            while (pingIt.hasNext()) {
                Ping domainPing = pingIt.next();
                com.sellenia.ess.model.Ping modelPing = new com.sellenia.ess.model.Ping();
                // A ping sent 2500 ms after the recording begin gets 2500 passed to millisToNanos.
                modelPing.setSendTime(ConverterUtils.millisToNanos(domainPing.getSendSystemTime().asJavaUtilDate().getTime() - startTimeMillis));           
                // The round-trip time is written only when known, so a ping without a reply keeps
                // it unset rather than zero.
                if (domainPing.getRtt().isKnown()) {
                    modelPing.setRoundTripTime(Long.valueOf(domainPing.getRtt().getValueInNanos()));
                }
                // sendFailed is only ever set to TRUE; for every other status it stays unset
                // instead of FALSE.
                if (domainPing.getStatus() == Ping.Status.SEND_FAILED) {
                    modelPing.setSendFailed(Boolean.TRUE);
                }
                modelPings.add(modelPing);
            }
            modelPingSession.setPings(modelPings);
           
            modelPingSessions.add(modelPingSession);
        }
        model.setPingSessions(modelPingSessions);
    }

    /**
     * Converts association intervals and adds to activeAdapters the adapter id of each interval
     * whose scanning unit is known.
     */
    private void convertAssociationIntervals(ModelReference modelReference,
                                             com.sellenia.ess.model.Survey model,
                                             Recording recording,
                                             Set<UUID> activeAdapters) throws InvalidProjectFormatException {
        long startTimeMillis = recording.getBegin().asJavaUtilDate().getTime();
        List<AssociationInterval> modelAssociationIntervals = new ArrayList<>();
        
        Iterator<com.sellenia.sitesurvey.model.survey.recording.ping.AssociationInterval> assocIntervalIt = recording.associationIntervalIterator();
        while (assocIntervalIt.hasNext()) {
            com.sellenia.sitesurvey.model.survey.recording.ping.AssociationInterval domainAssocInterval = assocIntervalIt.next();
            AssociationInterval modelAssocInterval = new AssociationInterval();
            // Creates or reuses the WifiAdapterInformation for the associated unit. A null result
            // means the unknown scanning unit, and the interval is then written without an adapter
            // id.
            ID wifiAdapterInformationId = ensureHasWifiAdapterInformationFor(domainAssocInterval.getAssociation().getScanningUnit(), modelReference);
            if (wifiAdapterInformationId != null) {
                activeAdapters.add(wifiAdapterInformationId.toUuid());
                modelAssocInterval.setWifiAdapterInformationId(wifiAdapterInformationId.toUuid());
            }
            modelAssocInterval.setStartTime(ConverterUtils.millisToNanos(domainAssocInterval.getTimeInterval().start().asJavaUtilDate().getTime() - startTimeMillis));
            modelAssocInterval.setEndTime(ConverterUtils.millisToNanos(domainAssocInterval.getTimeInterval().end().asJavaUtilDate().getTime() - startTimeMillis));
            // BSSID, ESSID, channel, band and both data rates are each optional. Only present or
            // known values are copied, with the band mapped to a technology and the rates
            // converted to bits per second.
            if (domainAssocInterval.getAssociation().getBssid().isPresent()) {
                modelAssocInterval.setBssid(domainAssocInterval.getAssociation().getBssid().get().toString());
            }
            if (domainAssocInterval.getAssociation().getEssid().isPresent()) {
                modelAssocInterval.setEssid(domainAssocInterval.getAssociation().getEssid().get());
            }
            if (domainAssocInterval.getAssociation().getChannel().isKnown()) {
                modelAssocInterval.setPrimaryChannel(domainAssocInterval.getAssociation().getChannel().getPrimaryNumber());
            }
            if (domainAssocInterval.getAssociation().getWlanBand().isKnown()) {
                modelAssocInterval.setTechnology(ConverterUtils.technologyDomainToModel(domainAssocInterval.getAssociation().getWlanBand()));
            }
            if (domainAssocInterval.getAssociation().getRxDataRate().isKnown()) {
                modelAssocInterval.setRxDataRate(domainAssocInterval.getAssociation().getRxDataRate().toBitsPerSecond());
            }
            if (domainAssocInterval.getAssociation().getTxDataRate().isKnown()) {
                modelAssocInterval.setTxDataRate(domainAssocInterval.getAssociation().getTxDataRate().toBitsPerSecond());
            }
            modelAssociationIntervals.add(modelAssocInterval);
        }
        model.setAssociationIntervals(modelAssociationIntervals);
    }
    
    /**
     * Builds one SpectrumSession for each measurement session that holds at least one spectrum.
     */
    private void convertSpectrumSessions(ModelReference modelReference,
                                         com.sellenia.ess.model.Survey model,
                                         Recording recording)
            throws InvalidProjectFormatException  {
        long startTimeMillis = recording.getBegin().asJavaUtilDate().getTime();
        List<SpectrumSession> modelSpecSessions = new ArrayList<>();
        Iterator<SpectrumMeasurementSession> domainSpecSessionIt = recording.spectrumMeasurementSessionIterator();
        while (domainSpecSessionIt.hasNext()) {
            SpectrumMeasurementSession domainSpecSession = domainSpecSessionIt.next();
            // Dropping empty sessions here also guards the get(0) below, which needs at least one
            // spectrum.
            if (domainSpecSession.getSpectrums().isEmpty()) {
                continue;
            }
            SpectrumSession modelSpecSession = new SpectrumSession();
            modelSpecSession.setStartTime(ConverterUtils.millisToNanos(domainSpecSession.getTimeInterval().start().asJavaUtilDate().getTime() - startTimeMillis));
            modelSpecSession.setEndTime(ConverterUtils.millisToNanos(domainSpecSession.getTimeInterval().end().asJavaUtilDate().getTime() - startTimeMillis));

            // Storage types other than COMPACT and COMPRESSED leave the storage type unset. Only
            // COMPRESSED also records how many sweeps share a chunk.
            if (domainSpecSession.getStorageType() == SpectrumStorageType.COMPACT) {
                modelSpecSession.setStorageType(SpectrumSession.StorageTypeEnum.COMPACT);
            }
            else if (domainSpecSession.getStorageType() == SpectrumStorageType.COMPRESSED) {
                modelSpecSession.setStorageType(SpectrumSession.StorageTypeEnum.COMPRESSED);
                // The chunk size is read with get() on an Optional, so a COMPRESSED session is
                // expected to carry it.
                modelSpecSession.setSweepsPerChunk(domainSpecSession.getStorageSpectrumsPerChunk().get());
            }
            
            // Chunk ids keep the order the session returns them in; writeSpectrumSessionBinaryData
            // checks the same ids.
            modelSpecSession.setChunks(domainSpecSession.getStorageChunkIds().stream().map(i -> i.toUuid()).collect(Collectors.toList()));
            
            List<SpectrumPart> modelSpecParts = new ArrayList<>();
            // The part layout (frequency range, resolution, dwell time, bin count) comes from the
            // first spectrum only and is written once per session, so every sweep is described by
            // that first layout.
            Spectrum firstSpec = domainSpecSession.getSpectrums().get(0); 
            for (com.sellenia.modelservice.spectrum.SpectrumPart domainSpecParts : firstSpec.getParts()) {
                SpectrumPart modelSpecPart = new SpectrumPart();
                modelSpecPart.setStartFreq(domainSpecParts.getFrequencyInterval().low().getValue());
                modelSpecPart.setEndFreq(domainSpecParts.getFrequencyInterval().high().getValue());
                modelSpecPart.setResolutionFreq(domainSpecParts.getStepResolution().getValue());
                modelSpecPart.setStepDwellTime(domainSpecParts.getStepDwellTimeNanos());
                modelSpecPart.setBinCount(domainSpecParts.getMeasurements().getMeasurementCount());
                modelSpecParts.add(modelSpecPart);
            }
            modelSpecSession.setSpectrumParts(modelSpecParts);
            
            // Creates or reuses the analyzer information, and its scan device information if
            // present, then links the session to the analyzer id.
            modelSpecSession.setSpectrumAnalyzerInformationId(ensureHasSpectrumAnalyzerInformationFor(domainSpecSession.getSpectrumAnalyzerInformation(), modelReference).toUuid());
            
            List<SpectrumSweep> modelSpecs = new ArrayList<>();
            // Each sweep keeps only its start and end offsets; measurement values are not copied
            // into the model object.
            for (Spectrum domainSpec : domainSpecSession.getSpectrums()) {
                SpectrumSweep modelSpec = new SpectrumSweep();
                modelSpec.setStartTime(ConverterUtils.millisToNanos(domainSpec.getTimeInterval().start().asJavaUtilDate().getTime() - startTimeMillis));
                modelSpec.setEndTime(ConverterUtils.millisToNanos(domainSpec.getTimeInterval().end().asJavaUtilDate().getTime() - startTimeMillis));
                // NOTE: No Max RSSI value is written into the project file.
                modelSpecs.add(modelSpec);
            }
            modelSpecSession.setSweeps(modelSpecs);
            // we don't write the actual binary part of the data if the parent entity is DELETED
            if (model.getStatus() != Base.StatusEnum.DELETED) {
                writeSpectrumSessionBinaryData(domainSpecSession, modelReference, model);
            }
            modelSpecSessions.add(modelSpecSession);
        }
        model.setSpectrumSessions(modelSpecSessions);
    }
    
 
    /**
     * Produces no data itself. It checks that every chunk of the session is already registered in
     * modelReference under the survey's status and throws if any is missing, so spectrum chunks
     * must be added before the survey is converted.
     */
    private void writeSpectrumSessionBinaryData(SpectrumMeasurementSession domainSpecSession,
                                                ModelReference modelReference,
                                                com.sellenia.ess.model.Survey model) throws InvalidProjectFormatException {
        for (ID id : domainSpecSession.getStorageChunkIds()) {
            String chunkName = ProjectComponent.getSpectrumChunkDataComponent(id);
            if (!modelReference.hasDataResouceComponent(id.toUuid(), model.getStatus(), chunkName)) {
                throw new InvalidProjectFormatException("Spectrum session binary data has not been written: " + chunkName);
            }
        }
    }

    /**
     * Converts interference detection events in iteration order. instanceReference keeps the
     * instance ids already seen, so per-interferer information is emitted only once per instance.
     */
    private void convertInterferenceDetectionEvents(com.sellenia.ess.model.Survey model,
                                                    Recording recording) throws InvalidProjectFormatException {
        long startTimeMillis = recording.getBegin().asJavaUtilDate().getTime();
        Set<ID> instanceReference = new HashSet<>();
        List<InterferenceDetectionEvent> interferenceDetectionEvents = new ArrayList<>();
        Iterator<com.sellenia.sitesurvey.model.interferer.InterferenceDetectionEvent> intIt = recording.interferenceDetectionEventIterator();
        while (intIt.hasNext()) {
            InterferenceDetectionEvent modelInterferer = new InterferenceDetectionEvent();
            com.sellenia.sitesurvey.model.interferer.InterferenceDetectionEvent domainInterferer = intIt.next();
            // Detection type, device type and frequency band are set only on the first event of
            // each instance. For events of instances A, A, B, the first A and the B get them and
            // the second A does not.
            if (!instanceReference.contains(domainInterferer.getInstanceId())) {
                if (domainInterferer instanceof SpectrumSignatureBasedInterferenceDetectionEvent) {
                    modelInterferer.setDetectionType(InterferenceDetectionEvent.DetectionTypeEnum.SPECTRUM_SIGNATURE_FITTING);
                } else {
                    modelInterferer.setDetectionType(InterferenceDetectionEvent.DetectionTypeEnum.UNKNOWN);
                }
                modelInterferer.setDeviceType(ConverterUtils.interfererDeviceDomainToModel(domainInterferer.getDeviceType()));
                modelInterferer.setFrequencyBand(ConverterUtils.frequencyBandDomainToModel(domainInterferer.getBand()));
            }
            // Instance id, time and event type are written for every event, so later events can be
            // matched to the first one by instance id.
            modelInterferer.setInstanceId(domainInterferer.getInstanceId().toUuid());
            modelInterferer.setTime(ConverterUtils.millisToNanos(domainInterferer.getTime().asJavaUtilDate().getTime() - startTimeMillis));
            switch (domainInterferer.getEventType()) {
                case ACTIVE:
                    modelInterferer.setEventType(InterferenceDetectionEvent.EventTypeEnum.ACTIVE);
                    break;
                case DOWN:
                    modelInterferer.setEventType(InterferenceDetectionEvent.EventTypeEnum.DOWN);
                    break;
                case UP:
                    modelInterferer.setEventType(InterferenceDetectionEvent.EventTypeEnum.UP);
                    break;
            }
            
            // Attributes are copied one by one; each absent Optional leaves the matching model
            // field unset.
            InterferenceDetectionEventAttributes modelAttributes = new InterferenceDetectionEventAttributes();
            com.sellenia.sitesurvey.model.interferer.InterferenceDetectionEventAttributes domainAttributes = domainInterferer.getAttributes();
            if (domainAttributes.getBitsPerSymbol().isPresent()) {
                modelAttributes.setBitsPerSymbol(domainAttributes.getBitsPerSymbol().get());
            }
            if (domainAttributes.getClockError().isPresent()) {
                modelAttributes.setClockError(domainAttributes.getClockError().get());
            }
            if (domainAttributes.getDeviceAddress().isPresent()) {
                modelAttributes.setDeviceAddress(domainAttributes.getDeviceAddress().get());
            }
            if (domainAttributes.getDuty().isPresent()) {
                modelAttributes.setDuty(domainAttributes.getDuty().get().getValue());
            }
            if (domainAttributes.getFrequencyDeviation().isPresent()) {
                modelAttributes.setFrequencyDeviation(domainAttributes.getFrequencyDeviation().get().getValue());
            }
            if (domainAttributes.getFrequencyDeviationType().isPresent()) {
                // A deviation type other than peak or RMS leaves the model field unset.
                switch (domainAttributes.getFrequencyDeviationType().get()) {
                    case FREQUENCY_DEVIATION_PEAK:
                        modelAttributes.setFrequencyDeviationType(InterferenceDetectionEventAttributes.FrequencyDeviationTypeEnum.PEAK);
                        break;
                    case FREQUENCY_DEVIATION_RMS:
                        modelAttributes.setFrequencyDeviationType(InterferenceDetectionEventAttributes.FrequencyDeviationTypeEnum.RMS);
                        break;
                }
            }
            if (domainAttributes.getFrequencyInterval().isPresent()) {
                // The interval is stored as centre and width, so a range from 2400 to 2480 becomes
                // centre 2440 and bandwidth 80 in the interval's units.
                modelAttributes.setCenterFrequency(domainAttributes.getFrequencyInterval().get().middle().getValue());
                modelAttributes.setBandWidth(domainAttributes.getFrequencyInterval().get().length().getValue());
            }
            if (domainAttributes.getModulationType().isPresent()) {
                modelAttributes.setModulationType(ConverterUtils.interfererModulationDomainToModel(domainAttributes.getModulationType().get()));
            }
            if (domainAttributes.getNetworkAddress().isPresent()) {
                modelAttributes.setNetworkAddress(domainAttributes.getNetworkAddress().get());
            }
            if (domainAttributes.getPeakToAveragePowerRatio().isPresent()) {
                modelAttributes.setPeakToAveragePowerRatio(domainAttributes.getPeakToAveragePowerRatio().get().toDecibelValue());
            }
            if (domainAttributes.getPhaseOffset().isPresent()) {
                modelAttributes.setPhaseOffset(domainAttributes.getPhaseOffset().get());
            }
            if (domainAttributes.getPower().isPresent()) {
                modelAttributes.setPower(ConverterUtils.powerDomainToModel(domainAttributes.getPower().get()));
            }
            if (domainAttributes.getPulseDuration().isPresent()) {
                modelAttributes.setPulseDuration(domainAttributes.getPulseDuration().get());
            }
            if (domainAttributes.getPulsePeriod().isPresent()) {
                modelAttributes.setPulsePeriod(domainAttributes.getPulsePeriod().get());
            }
            if (domainAttributes.getPulsesPerSecond().isPresent()) {
                modelAttributes.setPulsesPerSecond(domainAttributes.getPulsesPerSecond().get());
            }
            if (domainAttributes.getSymbolRate().isPresent()) {
                modelAttributes.setSymbolRate(domainAttributes.getSymbolRate().get());
            }
            if (domainAttributes.getTransmitGroupId().isPresent()) {
                modelAttributes.setTransmitGroupId(domainAttributes.getTransmitGroupId().get());
            }
            
            // signature information only write at first event for each interferer
            if (!instanceReference.contains(domainInterferer.getInstanceId())) {
                // instanceReference still lacks this event's id here, because the id is added only
                // after the event is built.
                if (domainAttributes.getSignatureIdentifier().isPresent()) {
                    modelAttributes.setSignatureIdentifier(domainAttributes.getSignatureIdentifier().get());
                }
                if (domainAttributes.getSignatureFirstIdentified().isPresent()) {
                    modelAttributes.setSignatureFirstIdentified(ConverterUtils.millisToNanos(domainAttributes.getSignatureFirstIdentified().get().asJavaUtilDate().getTime() - startTimeMillis));
                }
            }
            modelInterferer.setAttributes(modelAttributes);

            interferenceDetectionEvents.add(modelInterferer);
            // Adding the id only after the event is complete makes both first-event checks above
            // give the same answer for the same event.
            instanceReference.add(domainInterferer.getInstanceId());
        }
        model.setInterferenceDetectionEvents(interferenceDetectionEvents);
    }
    
    /**
     * Converts each recorded track into a WifiTrack and registers its adapter, its access point
     * measurements and its binary scan data in modelReference.
     */
    private void convertWifiTracks(Survey domain,
                                   ModelReference modelReference,
                                   Recording recording,
                                   com.sellenia.ess.model.Survey model) throws InvalidProjectFormatException {
        long startTimeMillis = recording.getBegin().asJavaUtilDate().getTime();
        List<WifiTrack> modelTracks = new ArrayList<>();
        Iterator<Track> trackIt = recording.trackIterator();
        while (trackIt.hasNext()) {
            Track domainTrack = trackIt.next();
            WifiTrack modelTrack = new WifiTrack();
            ID wifiAdapterInformationId = ensureHasWifiAdapterInformationFor(domainTrack.getScanningUnit(), modelReference);
            if (wifiAdapterInformationId != null) {
                modelTrack.setWifiAdapterInformationId(wifiAdapterInformationId.toUuid());
            }
            // Calibration data maps to primary and testing data to secondary; the two flags are
            // copied independently.
            modelTrack.setPrimary(domainTrack.isCalibrationData());
            modelTrack.setSecondary(domainTrack.isTestingData());
            List<Scanning> modelScannings = new ArrayList<>();
            // Each scanning interval becomes a start and end pair of offsets from the recording
            // begin.
            for (TimeInterval ti : domainTrack.getScanningTimeIntervals()) {
                Scanning modelScanning = new Scanning();
                modelScanning.setStartTime(ConverterUtils.millisToNanos(ti.start().asJavaUtilDate().getTime() - startTimeMillis));
                modelScanning.setEndTime(ConverterUtils.millisToNanos(ti.end().asJavaUtilDate().getTime() - startTimeMillis));
                modelScannings.add(modelScanning);
            }
            modelTrack.setScannings(modelScannings);

            // apmIds and apmIndexMap are filled together, so the index stored for a measurement
            // equals its position in apmIds. The binary writer receives this map, so the list and
            // the binary data must keep the same order.
            List<UUID> apmIds = new ArrayList<>();
            Map<AccessPointMeasurement, Integer> apmIndexMap = new HashMap<AccessPointMeasurement, Integer>();
            int index = 0;
            Iterator<AccessPointMeasurement> apmIt = recording.findAccessPointMeasurements(domainTrack.getScanningUnit());
            while (apmIt.hasNext()) {
                AccessPointMeasurement apm = apmIt.next();
                // The cache returns the same ID for the same measurement, so a measurement shared
                // by several tracks is listed by each of them.
                ID id = accessPointMeasurementIdCache.getOrCreateIdFor(apm);
                
                // A non-null result means an earlier track, or an earlier conversion into the same
                // modelReference, already stored this measurement.
                com.sellenia.ess.model.AccessPointMeasurement apmModel = modelReference.getModelObject(id.toUuid(), com.sellenia.ess.model.AccessPointMeasurement.class);
                if (apmModel == null) {
                    // don't write AccessPointMeasurement multiple times.
                    accessPointMeasurementDomainToModelConverter.domainToModel(id, accessPointMeasurementIdCache.getStatus(apm), apm, modelReference); 
                }
                apmIds.add(id.toUuid());
                apmIndexMap.put(apm, index++);
            }
            modelTrack.setAccessPointMeasurementIds(apmIds);
            // Writes the track's binary data when needed and always stores the binary file id on
            // the track.
            modelTrack.setBinaryFileId(writeTrackBinaryData(domain, recording, domainTrack, modelReference, apmIndexMap, model).toUuid());
            ScanningConfiguration sConf  = domainTrack.getScanningConfiguration();
            // An unknown configuration leaves all four fields unset. Otherwise the wait time is
            // always written, and the regulatory domain, channels and technologies only when
            // available.
            if (!sConf.isUnknown()) {
                modelTrack.setChannelWaitTime(ConverterUtils.millisToNanos(sConf.getChannelWaitTime()));
                if (sConf.getRegulatoryDomain() != null) {
                    modelTrack.setRegulatoryDomain(ConverterUtils.regulatoryDomainDomainToModel(sConf.getRegulatoryDomain()));
                }
                if (sConf.getChannels().isKnown()) {
                    modelTrack.setChannels(sConf.getChannels().asCollection().stream().map(c -> c.getPrimaryNumber()).collect(Collectors.toList()));
                }
                if (sConf.getBands() != null) {
                    modelTrack.setTechnologies(ConverterUtils.technologiesDomainToModel(sConf.getBands()));
                }
            }
            modelTracks.add(modelTrack);
        }
        model.setWifiTracks(modelTracks);
    }

    /**
     * Serializes the scans of one track into an in-memory data resource named after the track's
     * binary file id.
     */
    private ID writeTrackBinaryData(Survey domainSurvey,
                                    Recording recording,
                                    Track domainTrack,
                                    ModelReference modelReference,
                                    Map<AccessPointMeasurement, Integer> apmIndexMap,
                                    com.sellenia.ess.model.Survey model) throws InvalidProjectFormatException {
        ID trackDataId = domainTrack.getBinaryFileId();
        String trackComponentName = ProjectComponent.getWifiTrackDataComponent(trackDataId);
        // Writing is skipped when the survey is DELETED or when a component with this id and name
        // already exists for the survey's status, so an existing component is never replaced.
        if (domainSurvey.getStatus() != EntityStatus.DELETED &&
            !modelReference.hasDataResouceComponent(trackDataId.toUuid(), model.getStatus(), trackComponentName)) {
            // 100 KiB is only the starting capacity; the buffer grows as scans are written.
            ByteArrayOutputStream baos = new ByteArrayOutputStream(100 * 1024);
            try (DataOutputStream dos = new DataOutputStream(baos)) {
                // The writer gets the recording begin time, the same time base used by the other
                // converted fields, and apmIndexMap to refer to measurements by index.
                WifiTrackBinaryWriter wifiTrackWriter = new WifiTrackBinaryWriter(dos, apmIndexMap, recording.getBegin().asJavaUtilDate().getTime());
                // The header goes out before any scan record.
                wifiTrackWriter.writeHeader(new WifiTrackHeader());
                // Scans are fetched by the track's scanning unit.
                Iterator<com.sellenia.sitesurvey.model.survey.scanning.Scanning> domainScanningIt = recording.scanningIterator(domainTrack.getScanningUnit());
                while (domainScanningIt.hasNext()) {
                    wifiTrackWriter.write(domainScanningIt.next());
                }
            } catch (IOException ex) {
                // An I/O failure is rethrown as InvalidProjectFormatException, carrying the survey
                // id and the cause.
                throw new InvalidProjectFormatException("Could not write survey WiFi track data for survey " + domainSurvey.getId().toString(), ex);
            } finally {
                try { baos.close(); } catch (IOException e) { }
            }
            // The resource is registered only after the try block has closed the stream, so all
            // buffered bytes are in baos.toByteArray().
            modelReference.putDataResourceComponent(trackDataId.toUuid(), model.getStatus(), trackComponentName, new InMemoryDataResource(baos.toByteArray(), Optional.of(trackComponentName)));
            // The same id is returned whether or not data was written.
            return trackDataId;
        }
        return trackDataId;
    }
    
    /**
     * Returns the adapter id for scanningUnit and builds its WifiAdapterInformation only when
     * modelReference has none yet. It returns null for the unknown scanning unit, which every
     * caller here checks.
     */
    @SuppressWarnings("deprecation")
    public ID ensureHasWifiAdapterInformationFor(ScanningUnit scanningUnit,
                                              ModelReference modelReference) {
        if (UnknownScanningUnit.getInstance().equals(scanningUnit)) {
            return null;
        } else {
            ID scanningUnitId = scanningUnitIdCache.getOrCreateIdFor(scanningUnit);
            WifiAdapterInformation wifiAdapterInformation = modelReference.getModelObject(scanningUnitId.toUuid(), WifiAdapterInformation.class);
            // Only a missing object is filled in; an existing one is kept as it is and merely
            // stored again below.
            if (wifiAdapterInformation == null) {
                wifiAdapterInformation = new WifiAdapterInformation();
                wifiAdapterInformation.setId(scanningUnitId.toUuid());
                wifiAdapterInformation.setStatus(ConverterUtils.statusDomainToModel(scanningUnitIdCache.getStatus(scanningUnit)));
                wifiAdapterInformation.setMac(scanningUnit.getMacAddress().toString());
                wifiAdapterInformation.setName(scanningUnit.getDeviceName());
                // Driver and identification strings are copied only when non-null and non-empty;
                // otherwise the model field stays unset.
                if (scanningUnit.getDriver() != null) {
                    Driver driver = scanningUnit.getDriver();
                    if (driver.getDate() != null && !driver.getDate().isEmpty()) {
                        wifiAdapterInformation.setDriverDate(driver.getDate());
                    }
                    if (driver.getFiles() != null && !driver.getFiles().isEmpty()) {
                        wifiAdapterInformation.setDriverFiles(driver.getFiles());
                    }
                    if (driver.getProvider() != null && !driver.getProvider().isEmpty()) {
                        wifiAdapterInformation.setDriverProvider(driver.getProvider());
                    }
                    if (driver.getVersion() != null && !driver.getVersion().isEmpty()) {
                        wifiAdapterInformation.setDriverVersion(driver.getVersion());
                    }
                }
                
                if (scanningUnit.getNormalizationIdentification() != null) {
                    DeviceIdentification normalizationIdentification = scanningUnit.getNormalizationIdentification();
                    if (normalizationIdentification.getChipset() != null && !normalizationIdentification.getChipset().isEmpty()) {
                        wifiAdapterInformation.setChipset(normalizationIdentification.getChipset());
                    }
                    if (normalizationIdentification.getVendor() != null && !normalizationIdentification.getVendor().isEmpty()) {
                        wifiAdapterInformation.setVendor(normalizationIdentification.getVendor());
                    }
                    if (normalizationIdentification.getRevision() != null && !normalizationIdentification.getRevision().isEmpty()) {
                        wifiAdapterInformation.setRevision(normalizationIdentification.getRevision());
                    }
                }
                
                // Nested device information goes through ensureHasScanDeviceInformationFor, so it
                // is registered in modelReference as well and gets its id from the shared cache.
                if (scanningUnit.getScanDeviceInformation().isPresent()) {
                    wifiAdapterInformation.setScanDeviceInformationId(ensureHasScanDeviceInformationFor(scanningUnit.getScanDeviceInformation().get(), modelReference).toUuid());
                }
                // A calibration value of 0 counts as no calibration and stays unset.
                if (scanningUnit.getCalibrationValue2gig() != 0) {
                    wifiAdapterInformation.setCalibrationValue2Gig(Double.valueOf(scanningUnit.getCalibrationValue2gig()));
                }
                if (scanningUnit.getCalibrationValue5gig() != 0) {
                    wifiAdapterInformation.setCalibrationValue5Gig(Double.valueOf(scanningUnit.getCalibrationValue5gig()));
                }
                
                
            }
            // This put runs on both paths, so an adapter already stored is put again under the
            // same id.
            modelReference.putModelObject(wifiAdapterInformation, WifiAdapterInformation.class);
            return scanningUnitId;
        }
    }
    
    /**
     * Same get-or-create pattern for scan device information: the id comes from the cache, the
     * model object is built only if missing, fields are copied only when non-empty, and the object
     * is put into modelReference in either case.
     */
    public ID ensureHasScanDeviceInformationFor(ScanDeviceInformation domainSdi, ModelReference modelReference) {
        ID scanDeviceInformationId = scanDeviceInformationIdCache.getOrCreateIdFor(domainSdi);
        com.sellenia.ess.model.ScanDeviceInformation scanDeviceInformation = modelReference.getModelObject(scanDeviceInformationId.toUuid(), com.sellenia.ess.model.ScanDeviceInformation.class);
        if (scanDeviceInformation == null) {
            scanDeviceInformation = new com.sellenia.ess.model.ScanDeviceInformation();
            scanDeviceInformation.setId(scanDeviceInformationId.toUuid());
            scanDeviceInformation.setStatus(ConverterUtils.statusDomainToModel(scanDeviceInformationIdCache.getStatus(domainSdi)));
            if (domainSdi.getVendor() != null && !domainSdi.getVendor().isEmpty()) {
                scanDeviceInformation.setVendor(domainSdi.getVendor());
            }
            if (domainSdi.getModel() != null && !domainSdi.getModel().isEmpty()) {
                scanDeviceInformation.setModel(domainSdi.getModel());
            }
            if (domainSdi.getFirmware() != null && !domainSdi.getFirmware().isEmpty()) {
                scanDeviceInformation.setFirmware(domainSdi.getFirmware());
            }
            if (domainSdi.getSerial() != null && !domainSdi.getSerial().isEmpty()) {
                scanDeviceInformation.setSerial(domainSdi.getSerial());
            }
        }
        modelReference.putModelObject(scanDeviceInformation, com.sellenia.ess.model.ScanDeviceInformation.class);
        return scanDeviceInformationId;
    }
    
    /**
     * Same pattern for spectrum analyzer information; a present scan device is also ensured and
     * linked by id.
     */
    public ID ensureHasSpectrumAnalyzerInformationFor(SpectrumAnalyzerInformation domainSai, ModelReference modelReference) {
        ID spectrumAnalyzerInformationId = spectrumAnalyzerInformationIdCache.getOrCreateIdFor(domainSai);
        com.sellenia.ess.model.SpectrumAnalyzerInformation spectrumAnalyzerInformation = modelReference.getModelObject(spectrumAnalyzerInformationId.toUuid(), com.sellenia.ess.model.SpectrumAnalyzerInformation.class);
        if (spectrumAnalyzerInformation == null) {
            spectrumAnalyzerInformation = new com.sellenia.ess.model.SpectrumAnalyzerInformation();
            spectrumAnalyzerInformation.setId(spectrumAnalyzerInformationId.toUuid());
            spectrumAnalyzerInformation.setStatus(ConverterUtils.statusDomainToModel(spectrumAnalyzerInformationIdCache.getStatus(domainSai)));
            if (domainSai.getVendorName() != null && !domainSai.getVendorName().isEmpty()) {
                spectrumAnalyzerInformation.setVendor(domainSai.getVendorName());
            }
            if (domainSai.getModelName() != null && !domainSai.getModelName().isEmpty()) {
                spectrumAnalyzerInformation.setModel(domainSai.getModelName());
            }
            if (domainSai.getFirmware() != null && !domainSai.getFirmware().isEmpty()) {
                spectrumAnalyzerInformation.setFirmware(domainSai.getFirmware());
            }
            if (domainSai.getSerial() != null && !domainSai.getSerial().isEmpty()) {
                spectrumAnalyzerInformation.setSerial(domainSai.getSerial());
            }
            if (domainSai.getScanDeviceInformation().isPresent()) {
                spectrumAnalyzerInformation.setScanDeviceInformationId(ensureHasScanDeviceInformationFor(domainSai.getScanDeviceInformation().get(), modelReference).toUuid());
            }
        }
        modelReference.putModelObject(spectrumAnalyzerInformation, com.sellenia.ess.model.SpectrumAnalyzerInformation.class);
        return spectrumAnalyzerInformationId;
    }
    
    /**
     * Collects only the ids of the survey's notes; the notes themselves are not written here. A
     * null survey note or an empty note list gives an empty list, so noteIds is always set.
     */
    private void convertNote(Survey domain,
                             ModelReference modelReference,
                             com.sellenia.ess.model.Survey model) throws InvalidProjectFormatException {
        SurveyNote surveyNote = domain.getSurveyNote();
        List<UUID> noteIds = new ArrayList<UUID>();
        if (surveyNote != null) {
            if (surveyNote.getNotes() != null && !surveyNote.getNotes().isEmpty()) {
                for (Note domainNote : surveyNote.getNotes()) {
                    noteIds.add(domainNote.getId().toUuid());
                }
            }
        }
        model.setNoteIds(noteIds);
    }

    /**
     * Splits the route into segments of consecutive known positions and takes the floor plan id
     * from the first known position.
     */
    private void convertRoute(Survey domain,
                              com.sellenia.ess.model.Survey model,
                              Recording recording) throws InvalidProjectFormatException {
        Route domainRoute = recording.getRoute();
        long startTimeMillis = recording.getBegin().asJavaUtilDate().getTime();
        List<List<RoutePoint>> modelRoutes = new ArrayList<List<RoutePoint>>();
        List<RoutePoint> activeRoutePoints = new ArrayList<RoutePoint>();
        for (int i = 0; i < domainRoute.getRoutePointCount(); i++) {
            com.sellenia.sitesurvey.model.survey.route.RoutePoint domainRp = domainRoute.getRoutePointAt(i);
            // Only the first known point sets the floor plan id; later points on other maps do not
            // change it.
            if (model.getFloorPlanId() == null && !domainRp.getPosition().isUnknown()) {
                model.setFloorPlanId(domainRp.getPosition().getMap().getId().toUuid());
            }
            
            // An unknown position closes the current segment. The sequence known, known, unknown,
            // known, unknown, unknown, known gives segments of 2, 1 and 1 points, and repeated
            // unknowns create no empty segments.
            if (domainRp.getPosition().isUnknown()) {
                if (!activeRoutePoints.isEmpty()) {
                    modelRoutes.add(activeRoutePoints);
                    activeRoutePoints = new ArrayList<RoutePoint>();
                }
            } else {
                RoutePoint modelRp = new RoutePoint();
                modelRp.setLocation(ConverterUtils.coordDomainToModel(domainRp.getPosition().getPoint()));
                modelRp.setTime(ConverterUtils.millisToNanos(domainRp.getTimestamp().asJavaUtilDate().getTime() - startTimeMillis));
                activeRoutePoints.add(modelRp);
            }
        }

        // The last segment has no unknown point after it to close it, so it is added here.
        if (!activeRoutePoints.isEmpty()) {
            modelRoutes.add(activeRoutePoints);
        }
        
        // A null floor plan id here means no point had a known position, and the survey is
        // rejected.
        if (model.getFloorPlanId() == null) {
            throw new InvalidProjectFormatException("Survey " + domain.getId().toParseableString() + " has zero valid route points");
        }
        
        model.setRoutePoints(modelRoutes);
    }
    
}
