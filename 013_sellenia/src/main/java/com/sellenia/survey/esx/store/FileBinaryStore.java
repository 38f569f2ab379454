/*
 * Implements the binary store on a directory through FileManager. Each component is a file whose
 * name comes from inherited naming helpers and patterns, and every read or write opens a buffered
 * stream on that file. Reads convert a missing file into RecordNotFoundException. Image reads find
 * their file through a name built with an empty suffix, which serves as a prefix. A per-instance
 * LRU cache holds byte arrays beside the files, and close deletes the whole base directory.
 */
package com.sellenia.survey.esx.store;

import com.sellenia.sitesurvey.project.json.ProjectComponent;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.wifi.MACAddress;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;

public class FileBinaryStore extends AbstractBinaryStore {

  private static final Logger LOG = Logger.getLogger(FileBinaryStore.class);

  private final FileManager fileManager;
  /**
   * Holds data by identifier, apart from the files; getLruMemoryCachedData and
   * putLruMemoryCachedData only delegate to it.
   */
  private final LeastRecentlyUsedDataCache dataCache = new LeastRecentlyUsedDataCache();

  /**
   * Builds a FileManager that also records the files already under baseDirectory, so an unpacked
   * project can be opened in place.
   */
  public FileBinaryStore(File baseDirectory) {
    this.fileManager = FileManager.create(baseDirectory);
  }

  public FileBinaryStore(FileManager fileManager) {
    this.fileManager = fileManager;
  }

  @Override
  public List<Long> listLegacySurveyIds() {
    // The filter keeps only names that match the legacy survey pattern, and the loop matches again
    // to take group 1 as the id. The ids therefore follow the directory listing order, which
    // File.listFiles does not specify.
    File[] files = fileManager.listFiles(new FilenameFilter() {
      @Override
      public boolean accept(File dir, String name) {
        return SURVEY_FILE_LEGACY_PATTERN.matcher(name).matches();
      }
    });

    List<Long> results = new ArrayList<>(files.length);
    for (File each : files) {
      String name = each.getName();
      Matcher matcherLegacy = SURVEY_FILE_LEGACY_PATTERN.matcher(name);
      if (matcherLegacy.matches()) {
        results.add(Long.valueOf(matcherLegacy.group(1)));
      }
    }
    return results;
  }

  @Override
  public InputStream openSurveyXmlInputStream(long legacySurveyId) throws RecordNotFoundException, IOException {
    return createInputStream(createSurveyXmlFileName(legacySurveyId));
  }

  @Override
  public InputStream openMapImageInputStream(long legacyMapId) throws RecordNotFoundException, IOException {
    // A null result means that no file starts with the map image prefix; it is reported like any
    // other missing record.
    File file = findMapImageFile(legacyMapId);
    if (file == null) {
      throw new RecordNotFoundException();
    }
    return createInputStream(file);
  }

  @Override
  public InputStream openProjectPropertiesInputStream() throws RecordNotFoundException, IOException {
    return createInputStream("project.properties");
  }

  @Override
  public OutputStream openProjectPropertiesOutputStream() throws IOException {
    return createOutputStream("project.properties");
  }

  @Override
  public InputStream openVisualizationPropertiesInputStream() throws RecordNotFoundException, IOException {
    return createInputStream("visualization.properties");
  }

  @Override
  public InputStream openProjectXmlInputStream() throws RecordNotFoundException {
    // Only RecordNotFoundException is declared, because createInputStream turns the one checked
    // exception it can meet into that type.
    return createInputStream("project.xml");
  }

  @Override
  public OutputStream openProjectXmlOutputStream() throws FileNotFoundException {
    return createOutputStream("project.xml");
  }

  @Override
  public InputStream openSubComponentDataInputStream(String componentName, String name)
    throws RecordNotFoundException, IOException {
    // Sub-components live in a subdirectory named after the component and are joined with the
    // platform separator.
    return createInputStream(componentName + File.separator + name);
  }

  @Override
  public List<String> listSubComponentEntries(String componentName) {
    return fileManager.listEntries(componentName);
  }

  @Override
  public void close() {
    // Deletes the base directory recursively, even when it was passed to the constructor rather
    // than created here. FileManager logs any error instead of throwing it.
    fileManager.deleteAndClose();
  }

  /**
   * The stream is buffered, so bytes reach the file only on flush or close; a stream left unclosed
   * can leave the file short.
   */
  private BufferedOutputStream createOutputStream(String filename) throws FileNotFoundException {
    return new BufferedOutputStream(fileManager.openOutputStream(filename));
  }

  /**
   * FileManager signals a missing or unopenable file with FileNotFoundException, which is
   * rewrapped here so callers see a single not-found type.
   */
  private BufferedInputStream createInputStream(String filename) throws RecordNotFoundException {
    try {
      return new BufferedInputStream(fileManager.openInputStream(filename));
    } catch (FileNotFoundException e) {
      throw new RecordNotFoundException(e);
    }
  }

  private BufferedInputStream createInputStream(File file) throws RecordNotFoundException {
    try {
      return new BufferedInputStream(new FileInputStream(file));
    } catch (FileNotFoundException e) {
      throw new RecordNotFoundException(e);
    }
  }

  private File findMapImageFile(long legacyMapId) {
    String fileNameStart = createImageFileName(legacyMapId, "");
    return findFile(fileNameStart);
  }

  private File findNoteImageFile(long legacyPictureId) {
    String fileNameStart = createNoteImageFileName(legacyPictureId, "");
    return findFile(fileNameStart);
  }

  /**
   * Returns the first prefix match, or null when there is none. With several matches, which one
   * comes first depends on the unspecified order of File.listFiles.
   */
  private File findFile(String fileName) {
    File[] files = findFiles(fileName);
    if (files == null || files.length == 0) {
      return null;
    }
    return files[0];
  }

  private File[] findFiles(String fileNamePrefix) {
    File[] files = fileManager.listFiles(new FilenameFilter() {
      @Override
      public boolean accept(File dir, String name) {
        // The comparison is case-sensitive and covers only top-level names in the base directory.
        return name.startsWith(fileNamePrefix);
      }
    });
    return files;
  }

  @Override
  public OutputStream openVersionOutputStream() throws IOException {
    return createOutputStream("version");
  }

  @Override
  public InputStream openVersionInputStream() throws RecordNotFoundException {
    return createInputStream("version");
  }

  public File getBaseDirectory() {
    return fileManager.getBaseDirectory();
  }

  @Override
  public InputStream openPingSessionInputStream(long legacySurveyId) throws RecordNotFoundException, IOException {
    return createInputStream(createSurveyPingFileName(legacySurveyId));
  }

  @Override
  public InputStream openThroughputSessionInputStream(long legacySurveyId) throws RecordNotFoundException, IOException {
    return createInputStream(createSurveyThroughputFileName(legacySurveyId));
  }

  @Override
  public InputStream openSurveyRecordingTrackInputStream(long legacySurveyId, MACAddress macAddress)
    throws RecordNotFoundException, IOException {
    return createInputStream(createSurveyTrackFileName(legacySurveyId, macAddress));
  }

  @Override
  public OutputStream openSurveyRecordingTrackOutputStream(long legacySurveyId, MACAddress macAddress)
    throws IOException {
    return createOutputStream(createSurveyTrackFileName(legacySurveyId, macAddress));
  }

  @Override
  public InputStream openNoteImageInputStream(long legacyPictureId) throws RecordNotFoundException, IOException {
    File file = findNoteImageFile(legacyPictureId);
    if (file == null) {
      throw new RecordNotFoundException();
    }
    return createInputStream(file);
  }

  @Override
  public OutputStream openNoteImageOutputStream(long legacyPictureId, String imageFileTypeSuffix)
    throws IOException {
    return createOutputStream(createNoteImageFileName(legacyPictureId, imageFileTypeSuffix));
  }

  @Override
  public OutputStream openSpectrumDataOutputStream(long legacySurveyId) throws IOException {
    return createOutputStream(createSurveySpectrumFileName(legacySurveyId));
  }

  @Override
  public OutputStream openChunkedSpectrumDataOutputStream(long legacySurveyId, int chunkId)
    throws IOException {
    return createOutputStream(createChunkedSurveySpectrumFileName(legacySurveyId, chunkId));
  }

  @Override
  public InputStream spectrumDataInputStream(long legacySurveyId) throws RecordNotFoundException, IOException {
    return createInputStream(createSurveySpectrumFileName(legacySurveyId));
  }

  @Override
  public InputStream chunkedSpectrumDataInputStream(long legacySurveyId, int chunkId)
    throws RecordNotFoundException, IOException {
    return createInputStream(createChunkedSurveySpectrumFileName(legacySurveyId, chunkId));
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
    return createInputStream(name);
  }

  @Override
  public long getRootComponentSize(String name) throws RecordNotFoundException {
    File file = fileManager.getFile(name);
    // isFile is false both for a missing name and for a directory, so either case throws instead
    // of returning a length.
    if (! file.isFile()) {
      throw new RecordNotFoundException("No such component by name: " + name);
    }
    return file.length();
  }

  @Override
  public OutputStream openRootComponentDataOutputStream(String name) throws IOException {
    return createOutputStream(name);
  }

  @Override
  public Collection<String> findRootComponentsMatchingPattern(Pattern pattern) {
    File[] files = fileManager.listFiles(new FilenameFilter() {
      @Override
      public boolean accept(File dir, String name) {
        return pattern.matcher(name).matches();
      }
    });
    // Only top-level names are tested, and the pattern must match the whole name. The result is a
    // set of bare names, and directories are included when they match.
    return Arrays.stream(files).map(f -> f.getName()).collect(Collectors.toSet());
  }

  @Override
  public boolean rootComponentExists(String name) {
    // Same rule as getRootComponentSize: a directory of that name counts as absent.
    return fileManager.getFile(name).isFile();
  }

  @Override
  public void renameLegacySpectrumData(long legacySurveyId, int chunkId, ID newId) {
    File file;
    // A negative chunkId selects the single unchunked spectrum file; zero and above select the
    // numbered chunk.
    if (chunkId < 0) {
      file = fileManager.getFile(createSurveySpectrumFileName(legacySurveyId));
    } else {
      file = fileManager.getFile(createChunkedSurveySpectrumFileName(legacySurveyId, chunkId));
    }
    // Moves the file to the spectrum chunk component named from newId, resolved under the same
    // base directory, so later reads find it by the new ID instead of the legacy survey and chunk.
    file.renameTo(fileManager.getFile(ProjectComponent.getSpectrumChunkDataComponent(newId)));
  }

}
