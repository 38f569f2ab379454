/*
 * Writes measurements to a stream as MeasurementEntry records timed as offsets from a base time,
 * giving each distinct access point measurement an index in the order it is first seen.
 * getAccessPointMeasurements returns them in that index order, so a list position equals the id
 * stored in the records. convertBinaryData uses a writer to recode a stored track from
 * absolute-time entries to offset entries. It stages the result in a temporary file, copies that
 * into the store under the scanning unit's MAC address, and returns the new index order.
 */
package com.sellenia.sitesurvey.model.survey.recording;

import com.domainlanguage.time.TimePoint;
import com.sellenia.commons.io.FilePathsUtil;
import com.sellenia.commons.io.IOUtils;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.survey.scanning.Measurement;
import com.sellenia.sitesurvey.project.idmanager.IdManager;
import com.sellenia.survey.esx.store.BinaryStore;
import com.sellenia.survey.esx.store.RecordNotFoundException;
import com.sellenia.wifi.ScanningUnit;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class MeasurementWriter {

    private static final Logger LOGGER = Logger.getLogger(MeasurementWriter.class);
    /**
     * Insertion-ordered; each new key gets the map size as its value, so writing a, b, a stores
     * indices 0, 1, 0.
     */
    private final Map<AccessPointMeasurement, Integer> accessPointMeasurements;
    private final DataOutputStream out;
    private final TimePoint baseTime;

    public MeasurementWriter(OutputStream outputStream, TimePoint baseTime) {
        accessPointMeasurements = new LinkedHashMap<>();
        this.baseTime = baseTime;
        out = new DataOutputStream(outputStream);
    }

    /**
     * The writer never flushes or closes; the caller owns and closes the underlying stream.
     */
    public void write(Measurement measurement, int scanningIndex) throws IOException {
        AccessPointMeasurement accessPointMeasurement = measurement.getAccessPointMeasurement();
        if (!accessPointMeasurements.containsKey(accessPointMeasurement)) {
            accessPointMeasurements.put(accessPointMeasurement, accessPointMeasurements.size());
        }
        int accessPointMeasurementIndex = accessPointMeasurements.get(accessPointMeasurement);
        MeasurementEntry entry = MeasurementEntryUtil.createMeasurementEntry(
            scanningIndex,
            measurement,
            accessPointMeasurementIndex,
            baseTime);
        entry.write(out);
    }

    public List<AccessPointMeasurement> getAccessPointMeasurements() {
        // A copy whose positions match the indices already written; later writes do not change it.
        return new ArrayList<>(accessPointMeasurements.keySet());
    }

    public static List<AccessPointMeasurement> convertBinaryData(
            long legacySurveyId,
            BinaryStore store,
            IdManager<AccessPointMeasurement> accessPointMeasurementIdManager,
            TimePoint baseTime,
            ScanningUnit scanningUnit) {
        try {
            // Entries are staged in a file so the input record is read and closed before the
            // store's output stream is opened.
            File file = FilePathsUtil.createTemporaryFile("survey-"+legacySurveyId, "tmp").toFile();
            List<AccessPointMeasurement> accessPointMeasurements;
            try {
                OutputStream out = IOUtils.createDefaultOutputStream(file);
                try {
                    MeasurementWriter writer = new MeasurementWriter(out, baseTime);
                    // The track is read with a null second argument and written back under the
                    // unit's MAC address.
                    InputStream in = store.openSurveyRecordingTrackInputStream(legacySurveyId, null);
                    try {
                        Iterator<MeasurementEntry> iterator = MeasurementEntry.iterate(in);
                        while (iterator.hasNext()) {
                            MeasurementEntry entry = iterator.next();
                            writer.write(
                                MeasurementEntryUtil.measurementFrom(entry, accessPointMeasurementIdManager),
                                entry.getScanningIndex());
                        }
                        // Taken only after every entry is written, so the list covers all indices
                        // in the file.
                        accessPointMeasurements = writer.getAccessPointMeasurements();
                    } finally {
                        in.close();
                    }
                } finally {
                    out.close();
                }
                OutputStream newOut = store.openSurveyRecordingTrackOutputStream(legacySurveyId, scanningUnit.getMacAddress());
                try {
                    IOUtils.copy(file, newOut);
                } finally {
                    newOut.close();
                }
            } catch (RecordNotFoundException e) {
                // no measurements
                return Collections.emptyList();
            } finally {
                // A failed delete is only logged and does not change the result.
                if (!file.delete()) {
                    LOGGER.warn("error deleting temp file " + file);
                }
            }
            return accessPointMeasurements;
        } catch (IOException ex) {
            throw new RuntimeException();
        }
        
    }

}
