/*
 * Keeps a project's components as byte blobs in a HashMap keyed by component name, offering the
 * same read and write entry points as the other stores without touching disk. Each named accessor
 * builds a key with the file-name helpers inherited from AbstractBinaryStore, then goes through
 * getDataInputStream or getDataOutputStream, so all of them share the one map. Written data
 * becomes visible only when the returned stream is closed; at that point the whole buffered
 * content replaces any earlier value under that key. A separate LRU cache holds byte arrays handed
 * in by callers and is independent of the stored components.
 */
package com.sellenia.survey.esx.store;

import com.sellenia.commons.data.ByteData;
import com.sellenia.sitesurvey.project.json.ProjectComponent;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.wifi.MACAddress;

import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InMemoryBinaryStore extends AbstractBinaryStore {

    /**
     * Maps each component name to its content. Keys may contain "/" to place an entry under a
     * component, which listSubComponentEntries and openSubComponentDataInputStream rely on.
     */
    private final Map<String, ByteData> storedData;
    /**
     * Holds only what putLruMemoryCachedData hands in. close clears storedData but leaves this
     * cache as it is.
     */
    private final LeastRecentlyUsedDataCache dataCache;

    public InMemoryBinaryStore() {
        storedData = new HashMap<>();
        dataCache = new LeastRecentlyUsedDataCache();
    }

    @Override
    public List<Long> listLegacySurveyIds() {
        List<Long> results = new ArrayList<>();

        // Keys are scanned in HashMap order, so the ids come back unordered. The first capture
        // group of the inherited legacy pattern is parsed as the id.
        for (String each : storedData.keySet()) {
            Matcher matcher = SURVEY_FILE_LEGACY_PATTERN.matcher(each);
            if (matcher.matches()) {
                results.add(Long.valueOf(matcher.group(1)));
            }
        }

        return results;
    }

    @Override
    public InputStream openSurveyXmlInputStream(long legacySurveyId) throws RecordNotFoundException, IOException {
        return getDataInputStream(createSurveyXmlFileName(legacySurveyId));
    }

    @Override
    public InputStream openMapImageInputStream(long legacyMapId) throws RecordNotFoundException, IOException {
        // The image name is built with an empty suffix and used as a prefix, so a stored key that
        // begins with it and carries any further text matches. See findByPrefix for which key is
        // chosen.
        return getDataInputStream(findByPrefix(createImageFileName(legacyMapId, "")));
    }

    @Override
    public InputStream openProjectPropertiesInputStream() throws RecordNotFoundException, IOException {
        return getDataInputStream("project.properties");
    }

    @Override
    public OutputStream openProjectPropertiesOutputStream() throws IOException {
        return getDataOutputStream("project.properties");
    }

    @Override
    public InputStream openVisualizationPropertiesInputStream() throws RecordNotFoundException, IOException {
        return getDataInputStream("visualization.properties");
    }

    private OutputStream getDataOutputStream(String key) {
        // Each call gets a fresh buffer, and nothing reaches storedData until the caller closes
        // the stream.
        return new StoreOnCloseOutputStream(key, storedData);
    }

    private InputStream getDataInputStream(String key) throws RecordNotFoundException {
        // A missing key raises RecordNotFoundException with no message, whereas findByPrefix and
        // getRootComponentSize include the name in theirs.
        ByteData byteData = storedData.get(key);
        if (byteData == null) {
            throw new RecordNotFoundException();
        }
        return byteData.inputStream();
    }

    @Override
    public InputStream openProjectXmlInputStream() throws RecordNotFoundException, IOException {
        return getDataInputStream("project.xml");
    }

    @Override
    public OutputStream openProjectXmlOutputStream() throws IOException {
        return getDataOutputStream("project.xml");
    }

    @Override
    public OutputStream openVersionOutputStream() {
        return getDataOutputStream("version");
    }

    @Override
    public InputStream openVersionInputStream() throws IOException, RecordNotFoundException {
        return getDataInputStream("version");
    }

    @Override
    public List<String> listSubComponentEntries(String componentName) {
        List<String> results = new ArrayList<>();

        Set<String> keySet = storedData.keySet();
        for (String each : keySet) {
            // The trailing "/" stops component "a" from matching "ab/x". The returned names are
            // relative to the component.
            if(each.startsWith(componentName + "/")) {
                results.add(each.substring(componentName.length() + 1));
            }
        }
        return results;
    }

    @Override
    public InputStream openSubComponentDataInputStream(String componentName, String name) throws RecordNotFoundException, IOException {
        return getDataInputStream(componentName + "/" + name);
    }

    @Override
    public void close() {
        // Drops every stored component. A writer opened before this call still holds the same map,
        // so closing it afterwards puts its bytes into the now empty map.
        storedData.clear();
    }

    /**
     * Buffers all writes in a ByteArrayOutputStream and copies them into the shared map under its
     * key when closed, replacing any earlier value. A stream that is never closed leaves the map
     * unchanged.
     */
    private static final class StoreOnCloseOutputStream extends FilterOutputStream {

        private final String key;
        private final Map<String, ByteData> storage;

        private StoreOnCloseOutputStream(String key, Map<String, ByteData> surveyDatas) {
            super(new ByteArrayOutputStream());
            this.key = key;
            this.storage = surveyDatas;
        }

        @Override
        public void close() throws IOException {
            // super.close() flushes and closes the buffer first, so its bytes are complete before
            // they are copied.
            super.close();
            ByteArrayOutputStream byteArrayOutputStream = (ByteArrayOutputStream) out;
            storage.put(key, ByteData.create(byteArrayOutputStream.toByteArray()));
        }

    }

    @Override
    public InputStream openPingSessionInputStream(long legacySurveyId) throws RecordNotFoundException, IOException {
        return getDataInputStream(createSurveyPingFileName(legacySurveyId));
    }

    @Override
    public InputStream openThroughputSessionInputStream(long legacySurveyId) throws RecordNotFoundException, IOException {
        return getDataInputStream(createSurveyThroughputFileName(legacySurveyId));
    }

    @Override
    public InputStream openSurveyRecordingTrackInputStream(long legacySurveyId, MACAddress macAddress) throws RecordNotFoundException, IOException {
        return getDataInputStream(createSurveyTrackFileName(legacySurveyId, macAddress));
    }

    @Override
    public OutputStream openSurveyRecordingTrackOutputStream(long legacySurveyId, MACAddress macAddress) throws IOException {
        return getDataOutputStream(createSurveyTrackFileName(legacySurveyId, macAddress));
    }

    @Override
    public InputStream openNoteImageInputStream(long legacyPictureId) throws RecordNotFoundException, IOException {
        // Uses the same prefix lookup as map images, so the file-type suffix given to
        // openNoteImageOutputStream need not be known when reading.
        return getDataInputStream(findByPrefix(createNoteImageFileName(legacyPictureId, "")));
    }

    private String findByPrefix(String prefix) throws RecordNotFoundException {
        // Returns the first key in HashMap iteration order that starts with the prefix. If several
        // keys share the prefix, which one is returned is not fixed.
        for (String key : storedData.keySet()) {
            if(key.startsWith(prefix)) {
                return key;
            }
        }
        throw new RecordNotFoundException("No component by prefix: " + prefix);
    }

    @Override
    public OutputStream openNoteImageOutputStream(long legacyPictureId, String imageFileTypeSuffix) throws IOException {
        return getDataOutputStream(createNoteImageFileName(legacyPictureId, imageFileTypeSuffix));
    }

    @Override
    public OutputStream openSpectrumDataOutputStream(long legacySurveyId) throws IOException {
        return getDataOutputStream(createSurveySpectrumFileName(legacySurveyId));
    }

    @Override
    public OutputStream openChunkedSpectrumDataOutputStream(long legacySurveyId, int chunkId) throws IOException {
        return getDataOutputStream(createChunkedSurveySpectrumFileName(legacySurveyId, chunkId));
    }

    @Override
    public InputStream spectrumDataInputStream(long legacySurveyId) throws RecordNotFoundException, IOException {
        return getDataInputStream(createSurveySpectrumFileName(legacySurveyId));
    }

    @Override
    public InputStream chunkedSpectrumDataInputStream(long legacySurveyId, int chunkId) throws RecordNotFoundException, IOException {
        return getDataInputStream(createChunkedSurveySpectrumFileName(legacySurveyId, chunkId));
    }

    @Override
    public Optional<byte[]> getLruMemoryCachedData(String identifier) {
        // Delegates to the per-store LRU cache, where a hit also refreshes the entry's access
        // time.
        return dataCache.get(identifier);
    }

    @Override
    public void putLruMemoryCachedData(String identifier, byte[] data) {
        // The cache may evict older entries to make room, so a later get for those returns empty.
        dataCache.set(identifier, data);
    }

    @Override
    public InputStream openRootComponentDataInputStream(String name) throws RecordNotFoundException, IOException {
        return getDataInputStream(name);
    }

    @Override
    public long getRootComponentSize(String name) throws RecordNotFoundException {
        ByteData byteData = storedData.get(name);
        if (byteData == null) {
            throw new RecordNotFoundException("No such component by name: " + name);
        }
        // The size is that of the stored ByteData, so it reflects the content as of the last close
        // of a writer for this name.
        return byteData.size();
    }

    @Override
    public boolean rootComponentExists(String name) {
        return storedData.containsKey(name);
    }

    @Override
    public Collection<String> findRootComponentsMatchingPattern(Pattern pattern) {
        // Matches the whole key against the pattern, not a substring. For example, "project\\..*"
        // hits "project.xml", but "xml" alone does not.
        Set<String> retVal = new HashSet<>();
        for (String key : storedData.keySet()) {
            if(pattern.matcher(key).matches()) {
                retVal.add(key);
            }
        }
        return retVal;
    }

    @Override
    public OutputStream openRootComponentDataOutputStream(String name) throws IOException {
        return getDataOutputStream(name);
    }

    @Override
    public void renameLegacySpectrumData(long legacySurveyId, int chunkId, ID newID) {
        // Moves the blob from the legacy chunk name to the name ProjectComponent builds for the
        // new ID, removing the old key in the same statement.
        storedData.put(
                ProjectComponent.getSpectrumChunkDataComponent(newID),
                storedData.remove(createChunkedSurveySpectrumFileName(legacySurveyId, chunkId)));
    }

}
