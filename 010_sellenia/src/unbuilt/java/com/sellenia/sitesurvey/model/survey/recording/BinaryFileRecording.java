/*
 * Stores a survey recording in a binary store as two streams: a main stream with one entry per
 * measurement tagged with its scanning index, and a sparse MIMO stream with entries only for
 * measurements that carry MIMO data, keyed by the global measurement index. Reading walks both
 * streams in step, attaching MIMO data when the next MIMO entry's index equals a running
 * measurement counter. It regroups entries into scannings by scanning index and yields empty
 * scannings for indexes that have no entries. Scanning intervals, card and access point
 * measurements stay in memory, and the access point list feeds an IdManager that measurementFrom
 * hands to MeasurementEntryUtil.
 */
package com.sellenia.sitesurvey.model.survey.recording;

import com.domainlanguage.time.TimeInterval;
import com.domainlanguage.time.TimePoint;
import com.sellenia.commons.data.ByteData;
import com.sellenia.commons.functors.Closure;
import com.sellenia.commons.functors.Transformer;
import com.sellenia.commons.io.IOUtils;
import com.sellenia.commons.iterator.TransformingIterator;
import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.survey.recording.ping.NullPingSession;
import com.sellenia.sitesurvey.model.survey.recording.ping.PingSession;
import com.sellenia.sitesurvey.model.survey.route.Route;
import com.sellenia.sitesurvey.model.survey.scanning.Measurement;
import com.sellenia.sitesurvey.model.survey.scanning.MimoData;
import com.sellenia.sitesurvey.model.survey.scanning.NullMimoData;
import com.sellenia.sitesurvey.model.survey.scanning.NullScanningConfiguration;
import com.sellenia.sitesurvey.model.survey.scanning.Scanning;
import com.sellenia.sitesurvey.model.survey.scanning.ScanningConfiguration;
import com.sellenia.sitesurvey.project.idmanager.IdManager;
import com.sellenia.survey.esx.store.BinaryStore;
import com.sellenia.survey.esx.store.RecordNotFoundException;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.entity.atomicOperation.AtomicOperation;
import com.sellenia.survey.model.entity.undo.Undoable;
import com.sellenia.wifi.Card;
import com.sellenia.wifi.UnknownCard;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

public class BinaryFileRecording extends AbstractRecording {

    /**
     * Pairs main-stream entries with MIMO entries; measurementIndex counts transform calls, so
     * transform must be called once per entry in stream order, and MIMO entries must come in
     * ascending measurement-index order, as createBinaryFileRecording writes them.
     */
    private final class MeasurementEntryTransformer
            implements Transformer<MeasurementEntry, Measurement> {
        private long measurementIndex = 0;
        private final Iterator<MimoMeasurementEntry> mimoEntryIterator;
        private MimoMeasurementEntry nextMimoEntry;

        public MeasurementEntryTransformer(Iterator<MimoMeasurementEntry> mimoEntryIterator) {
            this.mimoEntryIterator = mimoEntryIterator;
            // The first MIMO entry is read ahead so transform can compare its index with the
            // counter.
            this.nextMimoEntry = readNextMimoEntry(mimoEntryIterator);
        }

        @Override
        public Measurement transform(MeasurementEntry source) {
            MimoData mimoData = NullMimoData.INSTANCE;
            // Example: with MIMO entries at indexes 2 and 5, calls 0 and 1 get NullMimoData; call
            // 2 takes the first entry and reads ahead to 5; calls 3 and 4 get NullMimoData; call 5
            // matches.
            if (nextMimoEntry != null && this.measurementIndex == nextMimoEntry.getMeasurementIndex()) {
                mimoData = MimoMeasurementEntry.mimoDataFrom(nextMimoEntry);
                nextMimoEntry = readNextMimoEntry(mimoEntryIterator);
            }
            Measurement measurementFrom = measurementFrom(source, mimoData);
            this.measurementIndex++;
            return measurementFrom;
        }
    }

    /**
     * Cached result of allowNoiseInternal; null means it has not been computed yet.
     */
    private Boolean memoizedAllowNoise = null;

    /**
     * Returns the same instance when the recording is already binary; otherwise it copies the
     * spectrum data into the store and rewrites every scanning under surveyId.
     */
    public static Recording from(Recording recording, ID surveyId, BinaryStore store)
            throws IOException {
        if (recording instanceof BinaryFileRecording)
            return recording;

        SpectrumData spectrumData = BinarySpectrumData.createFrom(recording.getSpectrumData(),
                surveyId, store);
        return createBinaryFileRecording(recording.getTimeInterval(), recording.getRoute(),
                recording.scanningIterator(), store, surveyId, spectrumData,
                recording.getScanningConfiguration(), recording.getPingSession());
    }

    /**
     * Uses the null spectrum data, scanning configuration and ping session.
     */
    public static BinaryFileRecording createBinaryFileRecording(TimeInterval interval, Route route,
            Iterator<Scanning> scannings, BinaryStore store, ID id) throws IOException {
        return createBinaryFileRecording(interval, route, scannings, store, id,
                NullSpectrumData.INSTANCE, NullScanningConfiguration.INSTANCE,
                NullPingSession.INSTANCE);
    }

    /**
     * Writes every measurement to the main stream with its scanning index, and writes a MIMO entry
     * only when the MIMO data is not NullMimoData. The card kept is the one from the last
     * scanning, or UnknownCard when there are no scannings.
     */
    private static BinaryFileRecording createBinaryFileRecording(TimeInterval interval, Route route,
            Iterator<Scanning> scannings, BinaryStore store, ID id,
            SpectrumData spectrumData, ScanningConfiguration scanningConfiguration,
            PingSession pingSession) throws IOException {
        List<TimeInterval> scanningIntervals = new ArrayList<TimeInterval>();
        Card card = UnknownCard.INSTANCE;
        DataOutputStream mimoOut = new DataOutputStream(store.openSurveyRecordingMimoOutputStream(id));
        // Global across scannings, so it matches the counters the readers keep while walking the
        // main stream.
        long measurementIndex = 0;
        List<AccessPointMeasurement> accessPointMeasurementList;
        OutputStream out = store.openSurveyRecordingOutputStream(id);
        try {
            MeasurementWriter measurementWriter = new MeasurementWriter(out, interval.start());
            int scanningIndex = 0;
            while (scannings.hasNext()) {
                Scanning scanning = scannings.next();
                card = scanning.getCard();
                scanningIntervals.add(scanning.getTimeIterval());
                Iterator<Measurement> measurementIter = scanning.measurements();
                while (measurementIter.hasNext()) {
                    Measurement measurement = measurementIter.next();
                    // The writer collects the access point measurements while writing, and
                    // getAccessPointMeasurementIndex returns that list afterwards.
                    measurementWriter.write(measurement, scanningIndex);
                    MimoData mimoData = measurement.getStationMeasurement().getMimoData();
                    if (!NullMimoData.INSTANCE.equals(mimoData)) {
                        MimoMeasurementEntry mimoEntry = MimoMeasurementEntry.createFrom(measurementIndex, mimoData);
                        mimoEntry.write(mimoOut);
                    }
                    // Advances for every measurement, with or without MIMO data, so it always
                    // equals the position in the main stream.
                    measurementIndex++;
                }
                // Advances even for a scanning with no measurements; such a scanning writes no
                // entries but keeps its interval, and the readers rebuild it as an empty scanning
                // from scanningTimeIntervalList.
                scanningIndex++;
            }
            accessPointMeasurementList = measurementWriter.getAccessPointMeasurementIndex();
        } finally {
            IOUtils.closeIgnoringException(out);
            IOUtils.closeIgnoringException(mimoOut);

        }
        return createBinaryFileRecording(interval, route, accessPointMeasurementList,
                scanningIntervals, card, spectrumData, store, id, scanningConfiguration,
                pingSession);
    }

    public static BinaryFileRecording createBinaryFileRecording(TimeInterval interval, Route route,
            List<AccessPointMeasurement> accessPointMeasurementList, List<TimeInterval> scanningIntervals, Card scanningCard,
            SpectrumData spectrumData, BinaryStore binaryStore, ID surveyId,
            ScanningConfiguration scanningConfiguration, PingSession pingSession) {
        return new BinaryFileRecording(interval, route, scanningIntervals, scanningCard,
                spectrumData, binaryStore, surveyId, scanningConfiguration, accessPointMeasurementList,
                pingSession);
    }

    private List<TimeInterval> scanningTimeIntervalList;
    private final Card card;
    private final SpectrumData spectrumData;
    private final BinaryStore binaryStore;
    private final ID surveyId;
    private final ScanningConfiguration scanningConfiguration;
    private final List<AccessPointMeasurement> accessPointMeasurements;
    private final IdManager<AccessPointMeasurement> idManager;
    private final PingSession pingSession;

    private BinaryFileRecording(TimeInterval timeInterval, Route route,
            List<TimeInterval> scanningTimeIntervalList, Card card, SpectrumData spectrumData,
            BinaryStore binaryStore, ID id, ScanningConfiguration scanningConfiguration,
            List<AccessPointMeasurement> accessPointMeasurements, PingSession pingSession) {
        super(timeInterval, route);
        this.card = card;
        this.binaryStore = binaryStore;
        this.surveyId = id;
        this.scanningConfiguration = scanningConfiguration;
        // Both lists are copied, so later changes to the caller's lists do not reach this
        // recording.
        this.scanningTimeIntervalList = new ArrayList<TimeInterval>(scanningTimeIntervalList);
        this.spectrumData = spectrumData;
        this.idManager = new IdManager<AccessPointMeasurement>();
        this.accessPointMeasurements = new ArrayList<AccessPointMeasurement>(accessPointMeasurements);
        this.pingSession = pingSession;
        resetIdManager();

    }

    /**
     * Rebuilds the id map so that the element at list position i gets id i; it must run after
     * every change to accessPointMeasurements so that ids keep following positions.
     */
    private void resetIdManager() {
        idManager.reset();
        long index = 0;
        for (AccessPointMeasurement accessPointMeasurement : accessPointMeasurements) {
            idManager.put(index, accessPointMeasurement);
            index++;
        }
    }

    @Override
    public Card getCard() {
        return card;
    }

    @Override
    public Iterator<Measurement> measurementIterator() {
        // Each call opens fresh streams, so iterators returned by separate calls do not share read
        // positions.
        return new TransformingIterator<MeasurementEntry, Measurement>(entryIterator(), new MeasurementEntryTransformer(mimoEntryIterator()));
    }

    @Override
    public Iterator<Scanning> scanningIterator() {
        // Holds one main entry and one MIMO entry of lookahead, and buffers the measurements of
        // the scanning being built.
        final Iterator<MeasurementEntry> entryIter = entryIterator();
        final Iterator<MimoMeasurementEntry> mimoEntryIter = mimoEntryIterator();
        return new Iterator<Scanning>() {
            int scanningIndex = 0;
            long measurementIndex = 0;
            List<Measurement> measurements = new ArrayList<Measurement>();
            MeasurementEntry nextEntry;
            MimoMeasurementEntry nextMimoEntry;
            {
                readNextEntry();
                nextMimoEntry = readNextMimoEntry(mimoEntryIter);
            }

            private void readNextEntry() {
                if (entryIter.hasNext())
                    nextEntry = entryIter.next();
                else
                    nextEntry = null;
            }

            @Override
            public boolean hasNext() {
                // Bounded by the interval count rather than by the remaining entries, so trailing
                // empty scannings are still returned.
                return scanningIndex < scanningTimeIntervalList.size();
            }

            @Override
            public Scanning next() {
                // With no entries left, every remaining scanning is empty, because the buffer was
                // cleared by the last nextScanning.
                if (nextEntry == null) {
                    if (scanningIndex < scanningTimeIntervalList.size()) {
                        return nextScanning();
                    }
                    throw new NoSuchElementException();
                }
                // Example: at scanning 1 with the next entry tagged 3, calls return empty scanning
                // 1, then empty scanning 2, and only then collect scanning 3.
                if (scanningIndex < nextEntry.getScanningIndex()) {
                    return nextScanning();
                }
                // Collects every consecutive entry tagged with the current scanning, keeping the
                // MIMO lookahead in step through measurementIndex.
                while (nextEntry != null && nextEntry.getScanningIndex() == scanningIndex) {
                    MimoData mimoData = NullMimoData.INSTANCE;
                    if (nextMimoEntry != null && measurementIndex == nextMimoEntry.getMeasurementIndex()) {
                        mimoData = MimoMeasurementEntry.mimoDataFrom(nextMimoEntry);
                        nextMimoEntry = readNextMimoEntry(mimoEntryIter);
                    }
                    measurements.add(measurementFrom(nextEntry, mimoData));
                    measurementIndex += 1;
                    readNextEntry();
                }
                return nextScanning();
            }

            private Scanning nextScanning() {
                Scanning scanning = createScanning(scanningIndex, measurements);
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
     * Iterator methods cannot throw checked exceptions, so IOException is wrapped in a
     * RuntimeException.
     */
    private Iterator<MimoMeasurementEntry> mimoEntryIterator() {
        try {
            return MimoMeasurementEntry.iterate(createMimoInputStream());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private Iterator<MeasurementEntry> entryIterator() {
        try {
            return MeasurementEntry.iterate(createInputStream());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public Iterator<TimeInterval> scanningTimeIntervalIterator() {
        // Read-only view, so callers cannot change the interval list through the iterator.
        return Collections.unmodifiableCollection(scanningTimeIntervalList).iterator();
    }

    @Override
    public int countSignals(TimeInterval timeInterval) {
        return 0;
    }

    @Override
    public int getScanningCount() {
        return scanningTimeIntervalList.size();
    }

    /**
     * Returns the highest-indexed scanning whose interval ends strictly before time, or null if
     * none does. Example: with ends 10, 20 and 30 and time 25, the candidate ends as 1.
     */
    @Override
    public Scanning previousScanningBefore(TimePoint time) {
        int candidate = -1;
        int index = 0;
        Iterator<TimeInterval> intervalIter = scanningTimeIntervalList.iterator();
        while (intervalIter.hasNext()) {
            TimeInterval interval = intervalIter.next();
            if (interval.end().isBefore(time))
                candidate = index;
            index++;
        }
        if (candidate >= 0)
            return getScanning(candidate);
        return null;
    }

    /**
     * The specification counts its own calls and matches only on call number index, so it picks
     * the right scanning only if matches is evaluated once per scanning, in order. It returns null
     * when there are fewer scannings than index + 1.
     */
    public Scanning getScanning(final int index) {
        Iterator<Scanning> iter = findAllScannings(new Specification<Scanning>() {
            int i = 0;

            @Override
            public boolean matches(Scanning t) {
                if (i == index) {
                    i++;
                    return true;
                }
                i++;
                return false;
            }
        });
        if (iter.hasNext())
            return iter.next();
        return null;
    }

    /**
     * Reads the main stream directly instead of using an iterator, and detects the end through the
     * EOFException thrown by MeasurementEntry.read. The scanning grouping and MIMO matching work
     * as in scanningIterator.
     */
    @Override
    public void forEachScanning(Closure<Scanning> operation) {
        int scanningIndex = 0;
        long measurementIndex = 0;
        List<Measurement> measurements = new ArrayList<Measurement>();

        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(createInputStream()));
            DataInputStream mimoIn = new DataInputStream(createMimoInputStream());
            Iterator<MimoMeasurementEntry> mimoEntryIter = BinaryFileEntryIterator.createMimoMeasurementEntryIterator(mimoIn);
            try {
                MimoMeasurementEntry nextMimoEntry = readNextMimoEntry(mimoEntryIter);
                // reads entries until the end of the stream is reached
                for (;;) {
                    MeasurementEntry entry = MeasurementEntry.read(in);
                    // Flushes the collected scanning and any empty ones before the entry's
                    // scanning. Example: at scanning 0 with an entry tagged 2, scanning 0 is
                    // emitted with its measurements, then scanning 1 empty, and collection
                    // continues at 2.
                    while (entry.getScanningIndex() > scanningIndex) {
                        operation.execute(createScanning(scanningIndex, measurements));
                        measurements.clear();
                        scanningIndex++;
                    }
                    MimoData mimoData = NullMimoData.INSTANCE;
                    if (nextMimoEntry != null && nextMimoEntry.getMeasurementIndex() == measurementIndex) {
                        mimoData = MimoMeasurementEntry.mimoDataFrom(nextMimoEntry);
                        nextMimoEntry = readNextMimoEntry(mimoEntryIter);
                    }
                    measurements.add(measurementFrom(entry, mimoData));
                    measurementIndex += 1;
                }
            } catch (EOFException e) {
                // End of stream is the normal exit; it emits the last collected scanning and any
                // trailing empty ones up to the interval count.
                while (scanningIndex < scanningTimeIntervalList.size()) {
                    operation.execute(createScanning(scanningIndex, measurements));
                    measurements.clear();
                    scanningIndex++;
                }
            } finally {
                // Both streams are closed on every path, with exceptions from closing swallowed.
                IOUtils.closeIgnoringException(in);
                IOUtils.closeIgnoringException(mimoIn);
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private MimoMeasurementEntry readNextMimoEntry(Iterator<MimoMeasurementEntry> mimoEntryIterator) {
        if (mimoEntryIterator.hasNext()) {
            return mimoEntryIterator.next();
        } else {
            return null;
        }
    }

    /**
     * A missing MIMO record reads as an empty stream, so a recording without MIMO data gets
     * NullMimoData for every measurement.
     */
    private InputStream createMimoInputStream() throws IOException {
        try {
            return binaryStore.openSurveyRecordingMimoInputStream(surveyId);
        } catch (RecordNotFoundException e) {
            return ByteData.EMPTY.inputStream();
        }
    }

    /**
     * A missing measurement record reads as an empty stream, so the readers produce only empty
     * scannings.
     */
    private InputStream createInputStream() throws IOException {
        try {
            return binaryStore.openSurveyRecordingInputStream(surveyId);
        } catch (RecordNotFoundException e) {
            return ByteData.EMPTY.inputStream();
        }
    }

    /**
     * scanningIndex must be below the interval count, because the scanning takes its interval from
     * that list by position.
     */
    private Scanning createScanning(int scanningIndex, List<Measurement> measurements) {
        return new Scanning(scanningTimeIntervalList.get(scanningIndex), measurements.iterator(), this.card);
    }

    @Override
    public SpectrumData getSpectrumData() {
        return spectrumData;
    }

    private Measurement measurementFrom(MeasurementEntry source, MimoData mimoData) {
        return MeasurementEntryUtil.measurementFrom(source, idManager, getBegin(), mimoData, allowNoise());
    }

    /**
     * Cached because it is computed for every measurement, and card is final, so the result cannot
     * change.
     */
    private boolean allowNoise() {
        if (memoizedAllowNoise == null) {
            memoizedAllowNoise = allowNoiseInternal();
        }
        return memoizedAllowNoise.booleanValue();
    }

    /**
     * Only Atheros cards ask the driver; every other card allows noise.
     */
    private boolean allowNoiseInternal() {
        if (card.isAtheros())
            return card.getDriver().allowNoise();
        return true;
    }

    @Override
    public ScanningConfiguration getScanningConfiguration() {
        return scanningConfiguration;
    }

    @Override
    public Iterator<AccessPointMeasurement> findAllAccessPointMeasurements() {
        return listAccessPointMeasurements().iterator();
    }

    @Override
    public void invalidateCachedMeasurements() {
    }

    @Override
    public List<AccessPointMeasurement> listAccessPointMeasurements() {
        // The view is read-only but live, so it reflects later replacements.
        return Collections.unmodifiableList(accessPointMeasurements);
    }

    /**
     * Each key is replaced only at its first position found by indexOf, and keys not in the list
     * are ignored. Snapshots taken before and after the change back an undoable that is registered
     * with the current atomic operation.
     */
    @Override
    public void replaceAccessPointMeasurements(Map<AccessPointMeasurement, AccessPointMeasurement> originalToReplacement) {
        final List<AccessPointMeasurement> original = new ArrayList<AccessPointMeasurement>(accessPointMeasurements);
        for (Map.Entry<AccessPointMeasurement, AccessPointMeasurement> each : originalToReplacement.entrySet()) {
            int index = accessPointMeasurements.indexOf(each.getKey());
            if (index >= 0) {
                accessPointMeasurements.set(index, each.getValue());
            }
        }
        // Ids must follow the new elements before any measurement is built.
        resetIdManager();
        final List<AccessPointMeasurement> replaced = new ArrayList<AccessPointMeasurement>(accessPointMeasurements);
        AtomicOperation.current().addUndoable(new Undoable() {
            @Override
            public void redo() {
                setAccessPointMeasurementListElements(replaced);
                notifyIfNotEqual(original, replaced);
            }

            @Override
            public void undo() {
                setAccessPointMeasurementListElements(original);
                notifyIfNotEqual(original, replaced);
            }

            private void setAccessPointMeasurementListElements(List<AccessPointMeasurement> replacements) {
                // Copies elements in place because the field is final; replacement never changes
                // the list size, so both snapshots are as long as the list.
                for (int i=0; i<accessPointMeasurements.size(); i++) {
                    accessPointMeasurements.set(i, replacements.get(i));
                }
                resetIdManager();
            }
        });
        // Listeners are told about the first application only when the list actually changed.
        notifyIfNotEqual(original, replaced);
    }

    private void notifyIfNotEqual(List<AccessPointMeasurement> original, List<AccessPointMeasurement> replaced) {
        if (!original.equals(replaced))
            propertyUpdated();
    }

    @Override
    public PingSession getPingSession() {
        return pingSession;
    }

}
