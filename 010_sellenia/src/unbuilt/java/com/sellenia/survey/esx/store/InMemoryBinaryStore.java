/*
 * Keeps every record as a ByteData in a HashMap keyed by (ID, type string) instead of in files,
 * offering the same BinaryStore operations. Writes go through StoreOnCloseOutputStream, which
 * collects bytes and puts them in the map only when the stream is closed. Reads look up the key
 * and throw RecordNotFoundException if it is absent. Project-wide records use NullID.INSTANCE as
 * their id, sub-component data uses the type "component/name", and most type strings are
 * FileBinaryStore constants.
 */
package com.sellenia.survey.esx.store;

import com.sellenia.commons.data.ByteData;
import com.sellenia.commons.image.ImageUtil;
import com.sellenia.commons.io.IOUtils;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.entity.NullID;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 *This implementation isn't thread safe.
 */
public class InMemoryBinaryStore implements BinaryStore {

    /**
     * Type tags for records that have no matching FileBinaryStore constant.
     */
    private static final String SURVEY_XML = "SURVEY_XML";
    private static final String PING_XML = "PING_XML";
    private static final String SIGNAL_STATISTICS = "signal statistics";

    /**
     * One ByteData per key; a later write for the same key replaces the earlier one.
     */
    private Map<Key, ByteData> storedData = new HashMap<Key, ByteData>();

    public InMemoryBinaryStore() {
    }

    /**
     * Survey ids come from keys of type SURVEY_PREFIX, the ones written by
     * openSurveyRecordingOutputStream, not from survey XML keys.
     */
    public List<ID> listSurveyIds() {
        List<ID> results = new ArrayList<ID>();
        for (Key each : storedData.keySet()) {
            if (each.hasType(FileBinaryStore.SURVEY_PREFIX)) {
                results.add(each.getId());
            }
        }
        // Sorted numerically through toLong, so id 9 comes before id 10, unlike string order.
        Collections.sort(results, new Comparator<ID>() {
            public int compare(ID o1, ID o2) {
                Long l1 = o1.toLong();
                Long l2 = o2.toLong();
                return l1.compareTo(l2);
            }
        });
        return results;
    }

    public InputStream openSurveyXmlInputStream(ID id)
        throws RecordNotFoundException, IOException {
        return getDataInputStream(new Key(id, SURVEY_XML));
    }

    public OutputStream openSurveyRecordingOutputStream(ID id)
        throws IOException {
        return getDataOutputStream(new Key(id, FileBinaryStore.SURVEY_PREFIX));
    }

    public InputStream openSurveyRecordingInputStream(ID id)
        throws IOException,
            RecordNotFoundException {
        return getDataInputStream(new Key(id, FileBinaryStore.SURVEY_PREFIX));
    }

    public InputStream openSurveyRecordingSpectrumAveragePowerInputStream(ID id)
        throws IOException,
            RecordNotFoundException {
        return getDataInputStream(new Key(id, FileBinaryStore.AVGPOWER_SUFFIX));
    }

    public OutputStream openSurveyRecordingSpectrumAveragePowerOutputStream(ID id)
        throws IOException {
        return getDataOutputStream(new Key(id, FileBinaryStore.AVGPOWER_SUFFIX));
    }

    public InputStream openSurveyRecordingSpectrumDutyCycleInputStream(ID id)
        throws IOException,
            RecordNotFoundException {
        return getDataInputStream(new Key(id, FileBinaryStore.DUTYCYCLE_SUFFIX));
    }

    public OutputStream openSurveyRecordingSpectrumDutyCycleOutputStream(ID id)
        throws IOException {
        return getDataOutputStream(new Key(id, FileBinaryStore.DUTYCYCLE_SUFFIX));
    }

    public InputStream openSurveyRecordingSpectrumMaximumPowerInputStream(ID id)
        throws IOException,
            RecordNotFoundException {
        return getDataInputStream(new Key(id, FileBinaryStore.MAXPOWER_SUFFIX));
    }

    public OutputStream openSurveyRecordingSpectrumMaximumPowerOutputStream(ID id)
        throws IOException {
        return getDataOutputStream(new Key(id, FileBinaryStore.MAXPOWER_SUFFIX));
    }

    public InputStream openSurveyRecordingInterferersInputStream(ID id)
        throws RecordNotFoundException,
            IOException {
        return getDataInputStream(new Key(id, FileBinaryStore.INTERFERER_SUFFIX));
    }

    public OutputStream openSurveyRecordingInterferersOutputStream(ID id)
        throws IOException {
        return getDataOutputStream(new Key(id, FileBinaryStore.INTERFERER_SUFFIX));
    }

    public InputStream openMapImageInputStream(ID mapId)
        throws RecordNotFoundException, IOException {
        // Map image keys carry no format, so each map id holds at most one image.
        return getDataInputStream(new Key(mapId, FileBinaryStore.MAPIMAGE_PREFIX));
    }

    public OutputStream openMapImageOutputStream(ID mapId, String fileSuffix)
        throws IOException {
        // fileSuffix does not enter the key; the format is recovered from the bytes in
        // copyImageToDir.
        return getDataOutputStream(new Key(mapId, FileBinaryStore.MAPIMAGE_PREFIX));
    }

    public void copyImageToDir(ID sourceId, File targetDir, ID targetId)
        throws IOException {
        ByteData byteData = storedData.get(new Key(sourceId, FileBinaryStore.MAPIMAGE_PREFIX));
        InputStream in = byteData.inputStream();
        try {
            // The target name uses targetId plus the format read from the image bytes, e.g.
            // "mapimage-<targetId>.png".
            IOUtils.copyToFile(in,  new File(targetDir,
                createImageFileName(targetId, readImageFormatSuffix(byteData))));
        } finally {
            in.close();
        }
    }

    /**
     * Opens its own stream from byteData and closes it, so format detection does not consume the
     * stream used for copying.
     */
    private String readImageFormatSuffix(ByteData byteData)
        throws IOException {
        InputStream inputStream = byteData.inputStream();
        try {
            return ImageUtil.readImageFormatName(inputStream);
        } finally {
            inputStream.close();
        }
    }

    public InputStream openProjectPropertiesInputStream()
        throws RecordNotFoundException, IOException {
        // Project-wide records have no id, so the one-argument Key constructor fills in
        // NullID.INSTANCE.
        return getDataInputStream(new Key(FileBinaryStore.PROJECT_PROPERTIES));
    }

    public OutputStream openProjectPropertiesOutputStream() throws IOException {
        return getDataOutputStream(new Key(FileBinaryStore.PROJECT_PROPERTIES));
    }

    /**
     * Delegates so that in-memory and file stores produce identical image file names.
     */
    private static String createImageFileName(ID mapId, String formatName) {
        return FileBinaryStore.createImageFileName(mapId, formatName);
    }

    private OutputStream getDataOutputStream(Key key) {
        // Nothing is visible to readers until the returned stream is closed.
        return new StoreOnCloseOutputStream(key, storedData);
    }

    private InputStream getDataInputStream(Key key)
        throws RecordNotFoundException {
        // An absent key means the record was never written or its stream was never closed.
        ByteData byteData = storedData.get(key);
        if (byteData == null) {
            throw new RecordNotFoundException();
        }
        return byteData.inputStream();
    }

    public InputStream openSignalStatisticsInputStream(ID surveyId)
        throws IOException, RecordNotFoundException {
        // Signal statistics get their own type tag, so they do not collide with the recording
        // stored under the same survey id.
        return getDataInputStream(new Key(surveyId, SIGNAL_STATISTICS));
    }

    public OutputStream openSignalStatisticsOutputStream(ID surveyId)
        throws IOException {
        return getDataOutputStream(new Key(surveyId, SIGNAL_STATISTICS));
    }

    public InputStream openProjectXmlInputStream()
        throws RecordNotFoundException, IOException {
        return getDataInputStream(new Key(FileBinaryStore.PROJECT_XML));
    }

    public OutputStream openProjectXmlOutputStream() throws IOException {
        return getDataOutputStream(new Key(FileBinaryStore.PROJECT_XML));
    }

    public OutputStream openVersionOutputStream() {
        return getDataOutputStream(new Key(FileBinaryStore.VERSION));
    }

    public InputStream openVersionInputStream()
        throws IOException, RecordNotFoundException {
        return getDataInputStream(new Key(FileBinaryStore.VERSION));
    }

    public InputStream openAlgorithmDataInputStream(String name)
        throws RecordNotFoundException, IOException {
        return openSubComponentDataInputStream(
            FileBinaryStore.ALGORITHM_DIR, name);
    }

    public List<String> listAlgorithmDataEntries() {
        return listSubComponentEntries(FileBinaryStore.ALGORITHM_DIR);
    }

    /**
     * Returns just the name, without the "component/" part of the type. The trailing "/" keeps
     * component "algorithm" from also matching keys under "algorithmX/".
     */
    public List<String> listSubComponentEntries(String componentName) {
        List<String> results = new ArrayList<String>();
        Set<Key> keySet = storedData.keySet();
        for (Key each : keySet) {
            if (each.type.startsWith(componentName + "/")) {
                // The name is what follows the component and its slash: "algorithm/model.dat"
                // yields "model.dat".
                results.add(each.type.substring(componentName.length() + 1));
            }
        }
        return results;
    }

    public InputStream openSubComponentDataInputStream(
        String componentName, String name)
        throws RecordNotFoundException, IOException {
        // Builds the same "component/name" type that listSubComponentEntries strips back down.
        return getDataInputStream(new Key(componentName + "/" + name));
    }

    public void close() {
        // Drops every stored record; later reads throw RecordNotFoundException.
        storedData.clear();
    }

    /**
     * Identifies a record by its id together with its type, so one survey id can hold several
     * kinds of data.
     */
    private static final class Key {

        private final ID id;
        private final String type;

        public Key(ID id, String type) {
            this.id = id;
            this.type = type;
        }

        public ID getId() {
            return id;
        }

        public Key(String type) {
            this(NullID.INSTANCE, type);
        }

        public boolean hasType(String type) {
            // Exact match, not a prefix test.
            return this.type.equals(type);
        }

        @Override
        public int hashCode() {
            // Hashing on the id alone agrees with equals, because equal keys always share an id.
            // All records of one id land in the same bucket.
            return id.hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }
            // Requires the exact class, not merely a subclass.
            if (!obj.getClass().equals(getClass())) {
                return false;
            }
            Key that = (Key)obj;
            return that.id.equals(this.id) && that.type.equals(this.type);
        }

    }

    /**
     * Collects written bytes in memory and commits them to the shared map under its key when it is
     * closed.
     */
    private static final class StoreOnCloseOutputStream
        extends FilterOutputStream {
        private final Key key;
        private final Map<Key, ByteData> storage;

        private StoreOnCloseOutputStream(
            Key key, Map<Key, ByteData> surveyDatas) {
            // The filter target is a fresh ByteArrayOutputStream, which close() casts back from
            // out.
            super(new ByteArrayOutputStream());
            this.key = key;
            this.storage = surveyDatas;
        }

        @Override
        public void close() throws IOException {
            // super.close() flushes first, so every written byte is in the buffer before the
            // snapshot is taken.
            super.close();
            ByteArrayOutputStream byteArrayOutputStream =
                (ByteArrayOutputStream)out;
            // Each close stores a new snapshot, replacing any earlier data for the key.
            storage.put(this.key,
                ByteData.create(byteArrayOutputStream.toByteArray()));
        }

    }

    @Override
    public OutputStream openSurveyRecordingMimoOutputStream(ID surveyId) throws IOException {
        // Uses the "mimo" suffix as the type, so MIMO data sits beside, not over, the main
        // recording.
        return getDataOutputStream(new Key(surveyId, FileBinaryStore.SURVEY_MIMO_SUFFIX));
    }

    @Override
    public InputStream openSurveyRecordingMimoInputStream(ID surveyId) throws RecordNotFoundException, IOException {
        return getDataInputStream(new Key(surveyId, FileBinaryStore.SURVEY_MIMO_SUFFIX));
    }

    @Override
    public InputStream openPingSessionInputStream(ID surveyId) throws RecordNotFoundException, IOException {
        // Reads under PING_XML, distinct from the survey XML type.
        return getDataInputStream(new Key(surveyId, PING_XML));
    }
}
