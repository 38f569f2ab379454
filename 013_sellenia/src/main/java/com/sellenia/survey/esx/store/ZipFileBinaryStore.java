/*
 * Reads a project from an open ZipFile, serving each component as the input stream of the zip
 * entry with that name. The entry list is copied once in the constructor, and every lookup scans
 * that list. openStreamForName and the map-image prefix lookup both lead into openStream, which
 * requires exactly one matching entry. Writes, note images and spectrum renaming throw
 * UnsupportedOperationException, so the store only reads. close closes the ZipFile, after which
 * entries can no longer be opened.
 */
package com.sellenia.survey.esx.store;

import com.sellenia.commons.collections.CollectionUtils;
import com.sellenia.commons.specification.Specification;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.wifi.MACAddress;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipFileBinaryStore extends AbstractBinaryStore {

    public static final String VISUALIZATION_PROPERTIES = "visualization.properties";

    private final ZipFile zipFile;
    /**
     * Snapshot of the archive's entries in enumeration order, taken at construction and never
     * changed. Lookups scan it linearly rather than asking the ZipFile.
     */
    private final List<ZipEntry> zipEntries;
    /**
     * Filled only through putLruMemoryCachedData. It is not tied to the zip content, and close
     * does not clear it.
     */
    private final LeastRecentlyUsedDataCache dataCache;

    public ZipFileBinaryStore(ZipFile zipFile) {
        this.zipFile = zipFile;
        zipEntries = new ArrayList<>();
        dataCache = new LeastRecentlyUsedDataCache();

        Enumeration<? extends ZipEntry> entries = zipFile.entries();
        while (entries.hasMoreElements()) {
            zipEntries.add(entries.nextElement());
        }
    }

    @Override
    public List<Long> listLegacySurveyIds() {
        List<Long> result = new ArrayList<>();
        for (ZipEntry each : zipEntries) {
            // The pattern is referenced through FileBinaryStore. Each entry whose full name
            // matches contributes its first capture group as an id, in archive order.
            Matcher matcher = FileBinaryStore.SURVEY_FILE_LEGACY_PATTERN.matcher(each.getName());
            if (matcher.matches()) {
                result.add(Long.valueOf(matcher.group(1)));
            }
        }
        return result;
    }

    @Override
    public InputStream openSurveyXmlInputStream(long legacySurveyId) throws RecordNotFoundException, IOException {
        return openStreamForName(createSurveyXmlFileName(legacySurveyId));
    }

    @Override
    public InputStream openMapImageInputStream(long legacyMapId) throws RecordNotFoundException, IOException {
        String name = createImageFileName(legacyMapId, "");
        // Prefix match, so unlike the in-memory store, which picks one key, two entries starting
        // with the same name make openStream throw a RuntimeException.
        return openStream(new Specification<ZipEntry>() {
            @Override public boolean matches(ZipEntry entry) {
                return entry.getName().startsWith(name);
            }

            @Override public String toString() {
                return "starts with " + name;
            }
        });
    }

    @Override
    public InputStream openProjectPropertiesInputStream() throws RecordNotFoundException, IOException {
        return openStreamForName("project.properties");
    }

    @Override
    public InputStream openProjectXmlInputStream() throws RecordNotFoundException, IOException {
        return openStreamForName("project.xml");
    }

    @Override
    public InputStream openSubComponentDataInputStream(String componentName, String name) throws RecordNotFoundException, IOException {
        return openStreamForName(componentName + "/" + name);
    }

    @Override
    public List<String> listSubComponentEntries(String componentName) {
        List<String> result = new ArrayList<>();
        for (ZipEntry each : zipEntries) {
            // Selects entries whose names begin with the component name and strips the first
            // "componentName/" from each. For example, component "maps" turns "maps/a.png" into
            // "a.png". Pattern.quote makes characters such as "." in the name match literally.
            if(each.getName().startsWith(componentName)) {
                result.add(each.getName().replaceFirst(Pattern.quote(componentName + "/"), ""));
            }
        }
        return result;
    }

    @Override
    public InputStream openVersionInputStream() throws RecordNotFoundException, IOException {
        return openStreamForName("version");
    }

    @Override
    public InputStream openSurveyRecordingTrackInputStream(long legacySurveyId, MACAddress macAddress) throws RecordNotFoundException, IOException {
        return openStreamForName(createSurveyTrackFileName(legacySurveyId, macAddress));
    }

    @Override
    public InputStream openPingSessionInputStream(long legacySurveyId) throws RecordNotFoundException, IOException {
        return openStreamForName(createSurveyPingFileName(legacySurveyId));
    }

    @Override
    public InputStream openThroughputSessionInputStream(long legacySurveyId) throws RecordNotFoundException, IOException {
        return openStreamForName(createSurveyThroughputFileName(legacySurveyId));
    }

    @Override
    public void close() {
        try {
            // Later openStream calls fail because ZipFile refuses reads once closed, while the
            // listing methods still work from the cached entry list.
            zipFile.close();
        } catch (IOException e) {
            // The IOException is rethrown unchecked because this close declares no checked
            // exceptions.
            throw new RuntimeException(e);
        }
    }

    public OutputStream openSurveyRecordingOutputStream(ID id) throws IOException {
        // Every write method in this class throws, since entries are only ever read from the
        // archive.
        throw new UnsupportedOperationException();
    }

    @Override
    public OutputStream openProjectPropertiesOutputStream() throws IOException {
        throw new UnsupportedOperationException();
    }

    @Override
    public OutputStream openProjectXmlOutputStream() throws IOException {
        throw new UnsupportedOperationException();
    }

    @Override
    public OutputStream openVersionOutputStream() throws IOException {
        throw new UnsupportedOperationException();
    }

    public OutputStream openSurveyRecordingMimoOutputStream(ID surveyId) throws IOException {
        throw new UnsupportedOperationException();
    }

    private InputStream openStreamForName(final String name) throws IOException, RecordNotFoundException {
        return openStream(new Specification<ZipEntry>() {
            @Override public boolean matches(ZipEntry t) {
                // Exact, case-sensitive comparison of the full entry name, including any directory
                // part.
                return t.getName().equals(name);
            }

            @Override public String toString() {
                // The bare name becomes the RecordNotFoundException message when nothing matches.
                return name;
            }
        });
    }

    private InputStream openStream(Specification<ZipEntry> specification) throws IOException, RecordNotFoundException {
        // Collects the entries the specification accepts, and the count decides the outcome. One
        // match opens that entry. None raises a RecordNotFoundException that callers must handle.
        // More than one raises an unchecked RuntimeException listing the matches.
        List<ZipEntry> matches = CollectionUtils.listAll(zipEntries, specification);
        if(matches.size() == 1) {
            return zipFile.getInputStream(CollectionUtils.head(matches));
        }
        else if(matches.size() == 0) {
            throw new RecordNotFoundException(specification.toString());
        }
        else {
            throw new RuntimeException(String.format("Ambiguous match with filter %s, matches: %s", specification.toString(), matches));
        }
    }

    @Override
    public OutputStream openSurveyRecordingTrackOutputStream(long legacySurveyId, MACAddress macAddress) throws IOException {
        throw new UnsupportedOperationException();
    }

    @Override
    public InputStream openNoteImageInputStream(long legacyPictureId) throws RecordNotFoundException, IOException {
        // Note images cannot be read from this store, even though map images can.
        throw new UnsupportedOperationException();
    }

    @Override
    public OutputStream openNoteImageOutputStream(long legacyPictureId, String imageFileTypeSuffix) throws IOException {
        throw new UnsupportedOperationException();
    }

    @Override
    public OutputStream openSpectrumDataOutputStream(long legacySurveyId) throws IOException {
        throw new UnsupportedOperationException();
    }

    @Override
    public OutputStream openChunkedSpectrumDataOutputStream(long legacySurveyId, int chunkId) throws IOException {
        throw new UnsupportedOperationException();
    }

    @Override
    public InputStream spectrumDataInputStream(long legacySurveyId) throws RecordNotFoundException, IOException {
        return openStreamForName(createSurveySpectrumFileName(legacySurveyId));
    }

    @Override
    public InputStream chunkedSpectrumDataInputStream(long legacySurveyId, int chunkId) throws RecordNotFoundException, IOException {
        return openStreamForName(createChunkedSurveySpectrumFileName(legacySurveyId, chunkId));
    }

    @Override
    public InputStream openVisualizationPropertiesInputStream() throws RecordNotFoundException, IOException {
        return openStreamForName(VISUALIZATION_PROPERTIES);
    }
    
    @Override
    public Optional<byte[]> getLruMemoryCachedData(String identifier) {
        return dataCache.get(identifier);
    }

    @Override
    public void putLruMemoryCachedData(String identifier, byte[] data) {
        dataCache.set(identifier, data);
    }
    
    @Override
    public InputStream openRootComponentDataInputStream(String name) throws RecordNotFoundException, IOException {
        return openStreamForName(name);
    }

    @Override
    public long getRootComponentSize(String name) throws RecordNotFoundException {
        // Uses the same exact-name match as openStreamForName, but a duplicate name takes the
        // first entry instead of failing.
        List<ZipEntry> matches = CollectionUtils.listAll(zipEntries, entry -> {
            return entry.getName().equals(name);
        });
        if(matches.size() == 0) {
            throw new RecordNotFoundException("Could not find component by name: " + name);
        }
        // ZipEntry.getSize gives the uncompressed size, or -1 when the archive does not record it.
        return matches.get(0).getSize();
    }
    
    @Override
    public OutputStream openRootComponentDataOutputStream(String name) throws IOException {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean rootComponentExists(String name) {
        // Linear scan over the cached entries, true only for an exact full-name match.
        for (ZipEntry each : zipEntries) {
            if (name.equals(each.getName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Collection<String> findRootComponentsMatchingPattern(Pattern pattern) {
        Set<String> result = new HashSet<>();
        for (ZipEntry each : zipEntries) {
            // Whole-name match through Matcher.matches; the Set also collapses duplicate entry
            // names into one.
            if(pattern.matcher(each.getName()).matches()) {
                result.add(each.getName());
            }
        }
        return result;
    }

    @Override
    public void renameLegacySpectrumData(long legacySurveyId, int chunkId, ID newID) {
        throw new UnsupportedOperationException();
    }

}
