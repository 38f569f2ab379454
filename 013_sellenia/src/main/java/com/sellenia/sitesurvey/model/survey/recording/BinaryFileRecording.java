/*
 * Holds a survey recording whose Wi-Fi and BLE scan data live as binary components in a
 * ComponentStore, and writes any tracks or spectrum sessions not yet stored when another recording
 * is converted or copied. The static factories write each track through a binary writer, collect
 * per-unit measurement lists from the writer's index map, and then hand everything to
 * createBinaryFileRecording, which only constructs the instance. Reads go back through the store:
 * measurements and scannings open the track component and decode it, and if it is missing they
 * fall back to a legacy per-MAC format keyed by legacySurveyId. Ping, throughput, association,
 * spectrum and interference data are kept as in-memory lists, drained from iterators at
 * construction. One AtomicReference to the event context is shared with the superclass, the BLE
 * part and the route, so setEventContext redirects all their notifications without rebuilding
 * them.
 */
package com.sellenia.sitesurvey.model.survey.recording;

import com.domainlanguage.time.TimeInterval;
import com.domainlanguage.time.TimePoint;
import com.sellenia.commons.collections.CollectionUtils;
import com.sellenia.commons.data.ByteData;
import com.sellenia.commons.iterator.EmptyIterator;
import com.sellenia.commons.stream.StreamUtils;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.ble.BleAdapterInformation;
import com.sellenia.sitesurvey.model.ble.BleDeviceMeasurement;
import com.sellenia.sitesurvey.model.ble.survey.recording.BleRecording;
import com.sellenia.sitesurvey.model.ble.survey.recording.BleTrack;
import com.sellenia.sitesurvey.model.ble.survey.scanning.BleScanning;
import com.sellenia.sitesurvey.model.interferer.InterferenceDetectionEvent;
import com.sellenia.sitesurvey.model.spectrum.SpectrumMeasurementSession;
import com.sellenia.sitesurvey.model.survey.recording.ping.AssociationInterval;
import com.sellenia.sitesurvey.model.survey.recording.ping.PingSession;
import com.sellenia.sitesurvey.model.survey.recording.throughput.ThroughputSession;
import com.sellenia.sitesurvey.model.survey.route.PositionedMeasurement;
import com.sellenia.sitesurvey.model.survey.route.Route;
import com.sellenia.sitesurvey.model.survey.route.RouteEdge;
import com.sellenia.sitesurvey.model.survey.route.RoutePoint;
import com.sellenia.sitesurvey.model.survey.scanning.DefaultMeasurementList;
import com.sellenia.sitesurvey.model.survey.scanning.Measurement;
import com.sellenia.sitesurvey.model.survey.scanning.MimoData;
import com.sellenia.sitesurvey.model.survey.scanning.NullMimoData;
import com.sellenia.sitesurvey.model.survey.scanning.Scanning;
import com.sellenia.sitesurvey.project.idmanager.IdManager;
import com.sellenia.sitesurvey.project.json.ProjectComponent;
import com.sellenia.sitesurvey.project.json.bletrack.BleTrackBinaryWriter;
import com.sellenia.sitesurvey.project.json.bletrack.BleTrackHeader;
import com.sellenia.sitesurvey.project.json.wifitrack.WifiTrackBinaryReader;
import com.sellenia.sitesurvey.project.json.wifitrack.WifiTrackBinaryWriter;
import com.sellenia.sitesurvey.project.json.wifitrack.WifiTrackHeader;
import com.sellenia.survey.esx.store.BinaryStore;
import com.sellenia.survey.esx.store.ComponentStore;
import com.sellenia.survey.esx.store.RecordNotFoundException;
import com.sellenia.survey.model.entity.EventContext;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.entity.NullEventContext;
import com.sellenia.survey.model.map.NullPosition;
import com.sellenia.survey.model.map.Position;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.ScanningUnit;
import com.google.common.collect.Lists;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Optional;
import java.util.OptionalLong;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Stream;

import org.apache.log4j.Logger;

/**
 * The fields trackAdapterToBinaryFieldIdMapping and trackIdManagers, and the method findTrack, are
 * used here but not declared here, so they come from the generic superclass.
 */
public class BinaryFileRecording 
        extends GenericBinaryFileRecordingPart<Track, Scanning, ScanningUnit, Measurement, AccessPointMeasurement>
        implements Recording {

    private static final Logger LOG = Logger.getLogger( BinaryFileRecording.class );
    
    /**
     * A closed interval must not start after it ends, which the constructor checks. Its start is
     * also the time base that writers and readers use for timestamps.
     */
    protected final TimeInterval timeInterval;
    /**
     * Unless it is empty, the route must lie within timeInterval. Together with timeInterval it is
     * the only state that equals and hashCode compare.
     */
    protected final Route route;

    /**
     * This is the same reference object that the superclass supplier, the BLE part supplier and
     * the route forwarder read, so replacing its value reaches all of them at once.
     */
    private AtomicReference<EventContext> eventContext;   

    private final ComponentStore componentStore;
    /**
     * When this is empty, legacy reads return an empty stream. Both from and
     * createBinaryFileRecordingFromScannings pass empty, so only direct callers of
     * createBinaryFileRecording can enable the legacy fallback.
     */
    private final OptionalLong legacySurveyId;
    
    /**
     * These five lists are filled once in the constructor by draining the caller's iterators, and
     * the accessor methods iterate over them.
     */
    private final List<PingSession> pingSessions;
    private final List<ThroughputSession> throughputSessions;
    private final List<AssociationInterval> associationIntervals;
    private final List<SpectrumMeasurementSession> spectrumMeasurementSessions;
    private final List<InterferenceDetectionEvent> interferenceDetectionEvents;

    /**
     * The BLE data is handled by a separate part that shares this recording's store, interval,
     * route and event context supplier.
     */
    private final BleRecording bleRecordingPart;

    /**
     * Converts any Recording into one backed by componentStore. A track that already has a binary
     * component is reused with the measurement list from the source recording; otherwise its
     * scannings are written out and the list is rebuilt from the writer's index map. BLE tracks
     * follow the same steps. Any checked or unchecked failure is rethrown wrapped in a
     * RuntimeException.
     */
    public static Recording from( Recording recording, ID surveyId, ComponentStore componentStore ) {
        try {
            // The tracks are copied into a list because they are walked twice: once in the loop
            // and again by tracks.iterator() when the result is built.
            final List<Track> tracks = Lists.newArrayList(recording.trackIterator());
            final Map<ScanningUnit, List<AccessPointMeasurement>> accessPointMeasurements = new HashMap<>();
            for (Track track : tracks) {
                // Writing a track also clears and refills that Track object's scanning time
                // intervals, so the source recording's track is changed as well.
                if (!isWifiTrackFlushedToBinaryStore(track, componentStore)) {
                    accessPointMeasurements.put(track.getScanningUnit(),
                            flushWifiTrack(track,
                                    Lists.newArrayList(recording.scanningIterator(track.getScanningUnit())),
                                    recording.getTimeInterval(), componentStore));
                }
                else {
                    accessPointMeasurements.put(track.getScanningUnit(),
                            Lists.newArrayList(recording.findAccessPointMeasurements(track.getScanningUnit())));
                }
            }
            final List<BleTrack> bleTracks = Lists.newArrayList(recording.getBlePart().trackIterator());
            final Map<BleAdapterInformation, List<BleDeviceMeasurement>> bleDeviceMeasurements = new HashMap<>();
            for (BleTrack track : bleTracks) {
                if (!isBleTrackFlushedToBinaryStore(track, componentStore)) {
                    bleDeviceMeasurements.put(track.getScanningUnit(),
                            flushBleTrack(track,
                                    Lists.newArrayList(recording.getBlePart().scanningIterator(track.getScanningUnit())),
                                    recording.getTimeInterval(), componentStore));
                }
                else {
                    bleDeviceMeasurements.put(track.getScanningUnit(),
                            Lists.newArrayList(recording.getBlePart().findAccessPointMeasurements(track.getScanningUnit())));
                }
            }
            // Spectrum sessions are written only if the first chunk of the first session is
            // missing from the store; see areSpectrumSessionsFlushed.
            List<SpectrumMeasurementSession> specSessions = CollectionUtils.arrayListFrom(
                    recording.spectrumMeasurementSessionIterator());
            if (!areSpectrumSessionsFlushed(specSessions, componentStore)) {
                // The writer returns a new session list, which replaces the source sessions in the
                // result.
                specSessions = flushSpectrumSessionsToStore(specSessions, componentStore, surveyId, Optional.empty());
            }

            // The source recording's ping, throughput, association and interference iterators are
            // passed straight through, and the constructor drains them.
            return createBinaryFileRecording(recording.getTimeInterval(), recording.getRoute(),
                    tracks.iterator(),
                    accessPointMeasurements,
                    bleTracks.iterator(),
                    bleDeviceMeasurements,
                    componentStore,
                    OptionalLong.empty(),
                    recording.pingSessionIterator(), recording.throughputSessionIterator(),
                    recording.associationIntervalIterator(),
                    specSessions.iterator(),
                    recording.interferenceDetectionEventIterator());
            
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Checks whether a track exists by opening its component. RecordNotFoundException means it has
     * not been written and returns false, while any other IOException propagates to the caller.
     */
    private static boolean isWifiTrackFlushedToBinaryStore(Track track, ComponentStore componentStore)
            throws IOException {
        try (InputStream trackInputStream = componentStore.openRootComponentDataInputStream(ProjectComponent
                .getWifiTrackDataComponent(track.getBinaryFileId()))) {
            trackInputStream.close();
            return true;
        } catch (RecordNotFoundException e) {
            LOG.debug("Track binary data does not exist");
            return false;
        }
    }

    /**
     * Writes a header and then every scanning, in order, to the track's component, replacing
     * whatever was there. The writer is given the index map that build() later reads, and it
     * receives the recording start in milliseconds as its time base. A null list writes only the
     * header and yields an empty result.
     */
    private static List<AccessPointMeasurement> flushWifiTrack(Track track, List<Scanning> scannings, TimeInterval interval,
            ComponentStore componentStore) throws IOException {
        try (OutputStream trackOut = componentStore.openRootComponentDataOutputStream(ProjectComponent
                .getWifiTrackDataComponent(track.getBinaryFileId())); ){
            // The intervals list is cleared so that it ends up parallel to the scannings just
            // written. Readers pick interval i for scanning i, so stale or duplicated entries
            // would shift every scanning's time.
            track.getScanningTimeIntervals().clear();
            Iterator<Scanning> scanningsIterator;
            if (scannings == null) {
                scanningsIterator = EmptyIterator.getInstance();
            }
            else {
                scanningsIterator = scannings.iterator();
            }
            CommonDeviceMeasurementIndexData<AccessPointMeasurement> apmIndexData = new CommonDeviceMeasurementIndexData<>(); 
            WifiTrackBinaryWriter writer = new WifiTrackBinaryWriter(new DataOutputStream(trackOut), 
                    apmIndexData.getIndexMap(),
                    interval.start().asJavaUtilDate().getTime());
            writer.writeHeader(new WifiTrackHeader());
            while (scanningsIterator.hasNext()) {
                Scanning scanning = scanningsIterator.next();
                writer.write(scanning);
                track.getScanningTimeIntervals().add(scanning.getTimeInterval());
            }
            return apmIndexData.build();
        }
    }

    
    /**
     * This is the BLE counterpart of isWifiTrackFlushedToBinaryStore and probes the BLE track
     * component in the same way.
     */
    private static boolean isBleTrackFlushedToBinaryStore(BleTrack track, ComponentStore componentStore)
            throws IOException {
        try (InputStream trackInputStream = componentStore.openRootComponentDataInputStream(ProjectComponent
                .getBleTrackDataComponent(track.getBinaryFileId()))) {
            trackInputStream.close();
            return true;
        } catch (RecordNotFoundException e) {
            LOG.debug("Track binary data does not exist");
            return false;
        }
    }

    /**
     * This is the BLE counterpart of flushWifiTrack. There is no null handling here, and the list
     * is walked directly.
     */
    private static List<BleDeviceMeasurement> flushBleTrack(BleTrack track, List<BleScanning> scannings, TimeInterval interval,
            ComponentStore componentStore) throws IOException {
        try (OutputStream trackOut = componentStore.openRootComponentDataOutputStream(ProjectComponent
                .getBleTrackDataComponent(track.getBinaryFileId())); ){
            track.getScanningTimeIntervals().clear();
            CommonDeviceMeasurementIndexData<BleDeviceMeasurement> bleDeviceMeasurementIndexData = new CommonDeviceMeasurementIndexData<>(); 
            BleTrackBinaryWriter writer = new BleTrackBinaryWriter(new DataOutputStream(trackOut), 
                    bleDeviceMeasurementIndexData.getIndexMap(),
                    interval.start().asJavaUtilDate().getTime());
            writer.writeHeader(new BleTrackHeader());
            for (BleScanning scanning : scannings) {
                writer.write(scanning);
                track.getScanningTimeIntervals().add(scanning.getTimeInterval());
            }
            return bleDeviceMeasurementIndexData.build();
        }
    }

    /**
     * Checks whether the spectrum data is already stored by probing only the first chunk of the
     * first session. An empty list counts as stored because there is nothing to write. A first
     * session with no chunk ids counts as not stored. For example, [] gives true, and [session
     * with chunk ids []] gives false.
     */
    private static boolean areSpectrumSessionsFlushed(List<SpectrumMeasurementSession> specSessions, ComponentStore componentStore) throws IOException {
        if (!specSessions.isEmpty()) {
            SpectrumMeasurementSession firstSession = specSessions.get(0);
            if (!firstSession.getStorageChunkIds().isEmpty()) {
                try {
                    InputStream inputStream = componentStore.openRootComponentDataInputStream(
                            ProjectComponent.getSpectrumChunkDataComponent(firstSession.getStorageChunkIds().get(0)));
                    inputStream.close();
                    return true;
                } catch (RecordNotFoundException e) {
                    return false;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * For an empty list, this returns an empty list without creating a writer. Otherwise it uses
     * the supplied writer, or a new CompressedSpectrumWriter when none is given, and returns the
     * sessions the writer produces.
     */
    private static List<SpectrumMeasurementSession> flushSpectrumSessionsToStore(List<SpectrumMeasurementSession> specSessions,
            ComponentStore componentStore, ID surveyId, Optional<SpectrumWriter> spectrumWriter) throws IOException {
        if (!specSessions.isEmpty()) {
            return spectrumWriter.orElseGet(() -> new CompressedSpectrumWriter())
                    .writeSpectrums(componentStore, surveyId, specSessions.iterator());
        }
        else {
            return Collections.emptyList();
        }
    }

    /**
     * Unlike from, this writes every track unconditionally, overwriting any existing component,
     * and always writes the spectrum sessions. Each track's scanning unit is looked up in the
     * scannings maps to find what to write. Any failure while writing is rethrown as a
     * RuntimeException before the recording is constructed.
     */
    public static BinaryFileRecording createBinaryFileRecordingFromScannings(TimeInterval interval, Route route, 
                                    Iterator<Track> tracksIterator, 
                                    Map<ScanningUnit, List<Scanning>> scannings,
                                    Iterator<BleTrack> bleTracksIterator,
                                    Map<BleAdapterInformation, List<BleScanning>> bleScannings,
                                    ComponentStore componentStore, ID surveyId,
                                    Iterator<PingSession> pingSession,
                                    Iterator<ThroughputSession> throughputSessions,
                                    Iterator<AssociationInterval> associationIntervals,
                                    Iterator<SpectrumMeasurementSession> spectrumMeasurementSessions,
                                    Iterator<InterferenceDetectionEvent> interferenceDetectionEvents,
                                    Optional<SpectrumWriter> spectrumWriter) {
        List<Track> tracks = Lists.newArrayList(tracksIterator);
        Map<ScanningUnit, List<AccessPointMeasurement>> accessPointMeasurements = new HashMap<>();
        List<BleTrack> bleTracks = Lists.newArrayList(bleTracksIterator);
        Map<BleAdapterInformation, List<BleDeviceMeasurement>> bleDeviceMeasurements = new HashMap<>();
        // The spectrum iterator is drained before the try block so that the list exists to be
        // replaced by the written sessions.
        List<SpectrumMeasurementSession> specSessions = CollectionUtils.arrayListFrom(spectrumMeasurementSessions);
        try {
            for (Track track : tracks) {
                accessPointMeasurements.put(track.getScanningUnit(),
                        flushWifiTrack(track, Lists.newArrayList(scannings.get(track.getScanningUnit())),
                                       interval, componentStore));
            }
            for (BleTrack track : bleTracks) {
                bleDeviceMeasurements.put(track.getScanningUnit(),
                        flushBleTrack(track, Lists.newArrayList(bleScannings.get(track.getScanningUnit())),
                                       interval, componentStore));
            }

            specSessions = flushSpectrumSessionsToStore(specSessions, componentStore, surveyId, Optional.empty());
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
        return createBinaryFileRecording(interval, route, 
                                  tracks.iterator(), 
                                  accessPointMeasurements,
                                  bleTracks.iterator(),
                                  bleDeviceMeasurements,
                                  componentStore,
                                  OptionalLong.empty(),
                                  pingSession, throughputSessions,
                                  associationIntervals,
                                  specSessions.iterator(), interferenceDetectionEvents);
    }

    /**
     * Collects the item-to-index map a track writer fills, then turns it into a list in which
     * position i holds the item with index i. For example, {A→1, B→0} builds [B, A]. Indices are
     * expected to run from 0 to size-1. An index at or above size is dropped, and an index that no
     * item has leaves null at that position.
     */
    private static class CommonDeviceMeasurementIndexData<DEVICE_DATA_TYPE> {
        
        private final Map<DEVICE_DATA_TYPE, Integer> apmIndexMap = new HashMap<>();
        private final List<DEVICE_DATA_TYPE> trackApms = new ArrayList<>(apmIndexMap.size());
        private final Map<Integer, DEVICE_DATA_TYPE> apmByIndexMap = new HashMap<>();
        
        public Map<DEVICE_DATA_TYPE, Integer> getIndexMap() {
            return apmIndexMap;
        }
               
        /**
         * build appends to the same trackApms list on each call, so it is meant to be called once
         * per instance.
         */
        public List<DEVICE_DATA_TYPE> build() {
            apmIndexMap.forEach((apm, index) -> {
                apmByIndexMap.put(index, apm);
            });
            
            for (int i = 0; i < apmIndexMap.size(); i++) {
                 DEVICE_DATA_TYPE apm = apmByIndexMap.get(i);
                 trackApms.add(apm);        
            }
            return trackApms;
        }
    }

    /**
     * Builds the recording around data already present in componentStore and writes nothing. The
     * event context starts as NullEventContext, so notifications go nowhere until setEventContext
     * is called.
     */
    public static BinaryFileRecording createBinaryFileRecording(TimeInterval interval, Route route, 
                                         Iterator<Track> tracks, 
                                         Map<ScanningUnit, List<AccessPointMeasurement>> accessPointMeasurements,
                                         Iterator<BleTrack> bleTracks,
                                         Map<BleAdapterInformation, List<BleDeviceMeasurement>> bleDeviceMeasurements,
                                         ComponentStore componentStore,
                                         OptionalLong legacySurveyId,
                                         Iterator<PingSession> pingSessions,
                                         Iterator<ThroughputSession> throughputSessions,
                                         Iterator<AssociationInterval> associationIntervals,
                                         Iterator<SpectrumMeasurementSession> spectrumMeasurementSessions,
                                         Iterator<InterferenceDetectionEvent> interferenceDetectionEvents) {
        AtomicReference<EventContext> eventContext = new AtomicReference<>( NullEventContext.INSTANCE );
        return new BinaryFileRecording(interval, route, tracks, componentStore, legacySurveyId, accessPointMeasurements, 
                                       bleTracks,
                                       bleDeviceMeasurements,
                                       pingSessions, throughputSessions,
                                       associationIntervals,
                                       spectrumMeasurementSessions, interferenceDetectionEvents, eventContext);
    }

    protected BinaryFileRecording(TimeInterval timeInterval, Route route,
            Iterator<Track> tracks,
            ComponentStore componentStore,
            OptionalLong legacySurveyId,
            Map<ScanningUnit, List<AccessPointMeasurement>> accessPointMeasurements,
            Iterator<BleTrack> bleTracks, Map<BleAdapterInformation, List<BleDeviceMeasurement>> bleDeviceMeasurements,
            Iterator<PingSession> pingSessions, Iterator<ThroughputSession> throughputSessions,
            Iterator<AssociationInterval> associationIntervals,
            Iterator<SpectrumMeasurementSession> spectrumMeasurementSessions,
            Iterator<InterferenceDetectionEvent> interferenceDetectionEvents,
            AtomicReference<EventContext> eventContext) {
        // The superclass gets a supplier rather than the current context, so it always sees the
        // latest value set through setEventContext.
        super(tracks, accessPointMeasurements, () -> eventContext.get());
        // Only a closed interval can be checked for order here; an open interval passes without a
        // check.
        if (timeInterval.isClosed() && timeInterval.start().isAfter(timeInterval.end())) {
            throw new IllegalArgumentException();
        } 
        // An empty route skips the containment check, so it is accepted with any interval.
        if (!route.isEmpty() && !route.isWithin(timeInterval)) {
            throw new IllegalArgumentException("Route is not within given time interval");
        }
        this.timeInterval = timeInterval;
        this.route = route;
        // The route is given a forwarder instead of the current context, so later calls to
        // setEventContext also reach the route.
        this.route.setEventContext(new EventContext() {
            @Override
            public void partUpdated() {
                eventContext.get().partUpdated();
            }});
        this.eventContext = eventContext;
        this.componentStore = componentStore;
        this.legacySurveyId = legacySurveyId;
        // Each source iterator is exhausted here, so callers cannot reuse their iterators after
        // construction.
        this.pingSessions = Lists.newArrayList(pingSessions);
        this.throughputSessions = Lists.newArrayList(throughputSessions);
        this.associationIntervals = Lists.newArrayList(associationIntervals);
        this.spectrumMeasurementSessions = Lists.newArrayList(spectrumMeasurementSessions);
        this.interferenceDetectionEvents = Lists.newArrayList(interferenceDetectionEvents);
        this.bleRecordingPart = new BleBinaryFileRecordingPart(componentStore,
                bleTracks, bleDeviceMeasurements, timeInterval, route, () -> eventContext.get());
    }

    /**
     * Decodes the unit's binary track, using the unit's id manager and the recording start as time
     * base. When the track component does not exist, it falls back to legacy entries and converts
     * each one with MeasurementEntryTransformer. Other I/O failures are rethrown unchecked.
     */
    @Override
    public Stream<Measurement> measurements(ScanningUnit scanningUnit) {
        try {
            InputStream trackIs = createTrackInputStream(trackAdapterToBinaryFieldIdMapping.get(scanningUnit));
            WifiTrackBinaryReader reader = new WifiTrackBinaryReader(new DataInputStream(trackIs),
                    trackIdManagers.get(scanningUnit), Optional.empty(), Optional.empty(),
                    getTimeInterval().start().asJavaUtilDate().getTime());
            return reader.measurements();
        }
        catch (RecordNotFoundException ex) {
            MeasurementEntryTransformer transformer = new MeasurementEntryTransformer(this, scanningUnit);
            return measurementEntriesLegacyFormat(scanningUnit).map(transformer);
        }
        catch (IOException ex) {
            throw new RuntimeException(ex);
        }
    }
    
    /**
     * An unknown unit returns an empty stream before the store is touched. For a known unit, the
     * reader gets the track's scanning intervals and unit, which it needs to build Scanning
     * objects rather than bare measurements.
     */
    @Override
    public Stream<Scanning> scannings(ScanningUnit scanningUnit) {
        Track track = findTrack(scanningUnit);
        if (track == null) {
            return Stream.empty();
        }
        try {
            InputStream trackIs = createTrackInputStream(trackAdapterToBinaryFieldIdMapping.get(scanningUnit));
            WifiTrackBinaryReader reader = new WifiTrackBinaryReader(new DataInputStream(trackIs),
                    trackIdManagers.get(scanningUnit), Optional.of(track.getScanningTimeIntervals()),
                    Optional.of(scanningUnit), getTimeInterval().start().asJavaUtilDate().getTime());
            return reader.scannings();
        }
        catch (RecordNotFoundException ex) {
            return scanningsLegacyFormat(scanningUnit, track);
        }
        catch (IOException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Wraps the IOException so the call can be used where checked exceptions are not allowed, such
     * as in stream code.
     */
    private InputStream createLegacyTrackInputStreamUnchecked(MACAddress macAddress) {
        try {
            return createLegacyTrackInputStream(macAddress);
        }
        catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
    
    /**
     * Opens the legacy data for the unit's MAC address and iterates it as MeasurementEntry
     * records. The input stream is handed to StreamUtils.fromAutoCloseable together with the
     * iterator, so the returned stream carries the resource to close.
     */
    private Stream<MeasurementEntry> measurementEntriesLegacyFormat(ScanningUnit scanningUnit) {
        MACAddress macAddress = scanningUnit.getMacAddress();
        InputStream inputStream = createLegacyTrackInputStreamUnchecked(macAddress);
        Iterator<MeasurementEntry> iterator = MeasurementEntry.iterate(inputStream);
        return StreamUtils.fromAutoCloseable(iterator, inputStream);
    }

    /**
     * Regroups a flat run of entries, each tagged with a scanning index, into one Scanning per
     * interval in the track. Entries must be sorted by ascending scanning index. Intervals without
     * entries yield empty scannings, and entries whose index is at or beyond the interval count
     * are never emitted. For example, with 3 intervals and entries indexed [0,0,2], it yields
     * scanning 0 with two measurements, an empty scanning 1, and scanning 2 with one measurement.
     */
    private Iterator<Scanning> measurementEntriesToScanningsIterator(Iterator<MeasurementEntry> entryIter,
            Track track) {
        return new Iterator<Scanning>() {
            
            int scanningIndex = 0;
            // This buffer is reused for every scanning; createScanning copies it before
            // nextScanning clears it.
            List<Measurement> measurements = new ArrayList<>();
            MeasurementEntry nextEntry;
            
            {
                // The first entry is read ahead at construction, so next() can compare its index
                // against the scanning being built.
                readNextEntry();
            }
            
            private void readNextEntry() {
                if (entryIter.hasNext()) {
                    nextEntry = entryIter.next();
                }
                else {
                    nextEntry = null;
                }
            }

            @Override
            public boolean hasNext() {
                // The count comes from the track's intervals, not from the entries, so trailing
                // intervals still produce scannings after the entries run out.
                return scanningIndex < track.getScanningTimeIntervals().size();
            }

            @Override
            public Scanning next() {
                // Once the entries are exhausted, each remaining interval yields an empty
                // scanning, and past the last interval the iterator throws.
                if (nextEntry == null) {
                    if (scanningIndex < track.getScanningTimeIntervals().size()) {
                        return nextScanning();                        
                    }
                    else {
                        throw new NoSuchElementException();
                    }
                }
                // The next entry belongs to a later scanning, so this index has no entries and an
                // empty scanning is returned.
                if (scanningIndex < nextEntry.getScanningIndex()) {
                    return nextScanning();
                }
                while (nextEntry != null && nextEntry.getScanningIndex() == scanningIndex) {
                    measurements.add(measurementFrom(
                            track.getScanningUnit(), nextEntry, NullMimoData.getInstance(), new byte[0]));
                    readNextEntry();
                }
                return nextScanning();
            }

            private Scanning nextScanning() {
                final Scanning scanning = createScanning(track, scanningIndex, measurements);
                measurements.clear();
                scanningIndex++;
                return scanning;
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException();
            }
        };
    }

    /**
     * The entries stream, which holds the legacy input, is attached to the resulting scanning
     * stream so that both can be closed through it.
     */
    private Stream<Scanning> scanningsLegacyFormat(ScanningUnit scanningUnit, Track track) {
        Stream<MeasurementEntry> entries = measurementEntriesLegacyFormat(scanningUnit);
        Iterator<Scanning> scannings = measurementEntriesToScanningsIterator(entries.iterator(), track);
        return StreamUtils.fromAutoCloseable(scannings, entries);
    }

    private InputStream createTrackInputStream(ID trackId) throws IOException,
            RecordNotFoundException {
        return componentStore.openRootComponentDataInputStream(ProjectComponent.getWifiTrackDataComponent(trackId));
    }

    /**
     * Resolves legacy input in three steps. With no legacy id it returns empty input, which yields
     * no measurements and empty scannings. Otherwise it tries the per-MAC component, and if that
     * is not found it tries the older single component.
     */
    private InputStream createLegacyTrackInputStream(MACAddress macAddress)
            throws IOException {
        if (!legacySurveyId.isPresent()) {
            return ByteData.EMPTY.inputStream();
        }
        try {
            return componentStore.openRootComponentDataInputStream(
                            ProjectComponent.getWifiTrackLegacyDataComponent(
                                    legacySurveyId.getAsLong(), macAddress));
        } catch (RecordNotFoundException e) {
            return createLegacyOldFromatInputStream();
        }
    }
    
    /**
     * The older format is stored under a null MAC address for the survey. If it is also missing,
     * the result is empty input rather than an exception.
     */
    private InputStream createLegacyOldFromatInputStream()
            throws IOException {
        try {
            return componentStore.openRootComponentDataInputStream(ProjectComponent.getWifiTrackLegacyDataComponent(
                    legacySurveyId.getAsLong(), (MACAddress)null));
        } catch (RecordNotFoundException e) {
            return ByteData.EMPTY.inputStream();
        }
    }

    @Override
    public Iterator<PingSession> pingSessionIterator() {
        return pingSessions.iterator();
    }

    @Override
    public Stream<PingSession> pingSessions() {
        return pingSessions.stream();
    }

    @Override
    public Iterator<ThroughputSession> throughputSessionIterator() {
        return throughputSessions.iterator();
    }
    
    @Override
    public Iterator<AssociationInterval> associationIntervalIterator() {
        return associationIntervals.iterator();
    }

    /**
     * Copies the recording into binaryStore under id. Every passive unit's Wi-Fi and BLE scannings
     * are loaded into memory, and the route is copied onto the new maps. Everything is then
     * rewritten with createBinaryFileRecordingFromScannings, which overwrites any track components
     * already stored there.
     */
    @Override
    public Recording copyOnMaps(Map<com.sellenia.survey.model.map.Map, com.sellenia.survey.model.map.Map> originalToCopyMaps,
                                ID id, BinaryStore binaryStore) {
        Route routeCopy = route.copyOnMaps(originalToCopyMaps);
        Map<ScanningUnit, List<Scanning>> scannings = new HashMap<>();
        Iterator<ScanningUnit> scanningUnitIterator = passiveScanningUnitIterator();
        while (scanningUnitIterator.hasNext()) {
            ScanningUnit scanningUnit = scanningUnitIterator.next();
            scannings.put(scanningUnit, Lists.newArrayList(scanningIterator(scanningUnit)));
        }
        final Map<BleAdapterInformation, List<BleScanning>> bleScannings = new HashMap<>();
        Iterator<BleAdapterInformation> bleScanningUnitIterator = getBlePart().passiveScanningUnitIterator();
        while (bleScanningUnitIterator.hasNext()) {
            BleAdapterInformation bleAdapterInformation = bleScanningUnitIterator.next();
            bleScannings.put(bleAdapterInformation, 
                    Lists.newArrayList(getBlePart().scanningIterator(bleAdapterInformation)));
        }
        // Positions are rewritten on this recording's own event objects, which are then handed to
        // the copy, so the source events change as well. An event on a map missing from
        // originalToCopyMaps gets NullPosition.
        Iterator<InterferenceDetectionEvent> eventsIterator = interferenceDetectionEventIterator();
        while (eventsIterator.hasNext()) {
            InterferenceDetectionEvent event = eventsIterator.next();
            Position originalPosition = event.getPosition();
            com.sellenia.survey.model.map.Map newMap = originalToCopyMaps.get(originalPosition.getMap());
            Position positionCopy = newMap == null ? NullPosition.INSTANCE : newMap.createPosition(originalPosition.getPoint());
            event.setPosition(positionCopy);
        }
        return createBinaryFileRecordingFromScannings(getTimeInterval(), routeCopy, trackIterator(),
                                             scannings,
                                             getBlePart().trackIterator(),
                                             bleScannings,
                                             binaryStore, id,
                                             pingSessionIterator(), throughputSessionIterator(),
                                             associationIntervalIterator(),
                                             spectrumMeasurementSessionIterator(), 
                                             interferenceDetectionEventIterator(),
                                             Optional.empty());


    }

    /**
     * Returns null, rather than throwing, to signal that the MIMO entries are exhausted.
     */
    MimoMeasurementEntry readNextMimoEntry(Iterator<MimoMeasurementEntry> mimoEntryIterator) {
        if (mimoEntryIterator.hasNext()) {
            return mimoEntryIterator.next();
        } else {
            return null;
        }
    }

    /**
     * Converts a raw entry using the unit's id manager and the recording's begin time as the
     * timestamp base.
     */
    Measurement measurementFrom(ScanningUnit scanningUnit, MeasurementEntry source,
            MimoData mimoData,
            byte[] informationElementBytes) {
        IdManager<AccessPointMeasurement> idManager = trackIdManagers.get(scanningUnit);
        return MeasurementEntryUtil.measurementFrom(source, idManager, getBegin(), mimoData,  informationElementBytes);
    }

    /**
     * The measurements are copied into a new list because the caller clears its buffer right after
     * this returns.
     */
    private Scanning createScanning(Track track, int scanningIndex, List<Measurement> measurements) {
        final TimeInterval timeInterval = track.getScanningTimeIntervals().get(scanningIndex);
        return new Scanning(timeInterval, new DefaultMeasurementList(new ArrayList<>(measurements)), track.getScanningUnit());
    }

    @Override
    public Iterator<SpectrumMeasurementSession> spectrumMeasurementSessionIterator() {
        return spectrumMeasurementSessions.iterator();
    }

    @Override
    public Iterator<InterferenceDetectionEvent> interferenceDetectionEventIterator() {
        return interferenceDetectionEvents.iterator();
    }

    @Override
    public boolean hasInterferenceDetectionEvents() {
        return !interferenceDetectionEvents.isEmpty();
    }

    @Override
    public BleRecording getBlePart() {
        return bleRecordingPart;
    }
    
    @Override
    public TimeInterval getTimeInterval() {
        return timeInterval;
    }

    /**
     * @return begin time point of the Recording
     */
    @Override
    public TimePoint getBegin() {
        return timeInterval.start();
    }

    /**
     * @return end time point of the Recording
     */
    @Override
    public TimePoint getEnd() {
        return timeInterval.end();
    }

    @Override
    public int getRoutePointCount() {
        return getRoute().getRoutePointCount();
    }

    @Override
    public Route getRoute() {
        return route;
    }

    @Override
    public Iterator<RoutePoint> routePointIterator() {
        return getRoute().routePointIterator();
    }

    @Override
    public Iterator<RouteEdge> routeEdgeIterator() {
        return getRoute().edgeIterator();
    }

    /**
     * Scans the route points in order and returns true at the first one whose position the map
     * includes; an empty route gives false.
     */
    @Override
    public boolean hasRoutePointsOnMap( com.sellenia.survey.model.map.Map map ) {
        Iterator<RoutePoint> routePoints = routePointIterator();
        while (routePoints.hasNext()) {
            RoutePoint rp = routePoints.next();
            if (map.includes(rp.getPosition())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the result eagerly, placing each measurement at the route position for its timestamp.
     * A unit with no track returns an empty iterator.
     */
    @Override
    public Iterator<PositionedMeasurement<Measurement>> positionedMeasurementIterator(ScanningUnit scanningUnit) {
        final List<PositionedMeasurement<Measurement>> result = new LinkedList<>();
        final Track track = findTrack(scanningUnit);
        if (track != null) {
            final Iterator<Measurement> measurementIterator = measurementIterator(track.getScanningUnit());
            while (measurementIterator.hasNext()) {
                final Measurement measurement = measurementIterator.next();
                final Position position = route.positionAt(measurement.getTimestamp());
                result.add(new PositionedMeasurement<Measurement>(position, measurement));
            }
        }
        return result.iterator();
    }
    
    /**
     * The active units are derived only from association intervals. The LinkedHashSet drops
     * duplicates and keeps the order in which each unit first appears.
     */
    @Override
    public Iterator<ScanningUnit> activeScanningUnitIterator() {
        Set<ScanningUnit> result = new LinkedHashSet<>();
        final Iterator<AssociationInterval> assocIntervalIterator = associationIntervalIterator();
        while (assocIntervalIterator.hasNext()) {
            result.add(assocIntervalIterator.next().getAssociation().getScanningUnit());
        }
        return result.iterator();
    }

    /**
     * Replaces the value in the shared reference, so the route, the superclass and the BLE part
     * all switch to the new context.
     */
    @Override
    public void setEventContext( EventContext eventContext ) {
        this.eventContext.set(eventContext);
    }

    /**
     * Uses the same two fields as equals, which keeps equal recordings' hash codes equal.
     */
    @Override
    public int hashCode() {
        return timeInterval.hashCode() + route.hashCode();
    }

    /**
     * An exact class match is required, so a subclass instance never equals this class. Tracks,
     * measurements and sessions are not compared.
     */
    @Override
    public boolean equals( Object obj ) {
        if (obj == null) {
            return false;
        }
        if (!obj.getClass().equals(getClass())) {
            return false;
        }
        BinaryFileRecording that = (BinaryFileRecording)obj;
        return that.timeInterval.equals(timeInterval)
                && that.getRoute().equals(getRoute());
    }

}
