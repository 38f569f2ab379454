/*
 * Declares access to project content whose file names depend on the Sellenia file version, keyed
 * by legacy survey, map and picture ids, on top of the version-independent operations of
 * ComponentStore. Read methods declare RecordNotFoundException for absent content.
 */
package com.sellenia.survey.esx.store;

import com.sellenia.survey.model.entity.ID;
import com.sellenia.wifi.MACAddress;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Handles binary files, like pictures, track data and
 * floor map images, that depend on the Sellenia file version.
 */
public interface BinaryStore extends ComponentStore {

  /**
   * In FileBinaryStore this lists every file and directory below the named component as relative
   * paths with '/' separators.
   */
  List<String> listSubComponentEntries(String componentName);

  List<Long> listLegacySurveyIds();

  /**
   * FileBinaryStore finds the image by a file-name prefix, so the caller does not supply its type
   * suffix.
   */
  InputStream openMapImageInputStream(long legacyMapId) throws RecordNotFoundException, IOException;

  /**
   * In FileBinaryStore the suffix ends the stored name, and openNoteImageInputStream later finds
   * the file by the name built without it.
   */
  OutputStream openNoteImageOutputStream(long legacyPictureId, String imageFileTypeSuffix) throws IOException;

  InputStream openNoteImageInputStream(long legacyPictureId) throws RecordNotFoundException, IOException;

  InputStream openPingSessionInputStream(long legacySurveyId) throws RecordNotFoundException, IOException;

  InputStream openProjectPropertiesInputStream() throws RecordNotFoundException, IOException;

  OutputStream openProjectPropertiesOutputStream() throws IOException;

  InputStream openProjectXmlInputStream() throws RecordNotFoundException, IOException;

  OutputStream openProjectXmlOutputStream() throws IOException;

  OutputStream openSpectrumDataOutputStream(long legacySurveyId) throws IOException;

  /**
   * chunkId selects one of several spectrum files for a survey; openSpectrumDataOutputStream
   * writes the unchunked variant.
   */
  OutputStream openChunkedSpectrumDataOutputStream(long legacySurveyId, int chunkId) throws IOException;

  InputStream openSubComponentDataInputStream(String componentName, String name)
    throws RecordNotFoundException, IOException;

  InputStream openSurveyRecordingTrackInputStream(long legacySurveyId, MACAddress macAddress)
    throws RecordNotFoundException, IOException;

  OutputStream openSurveyRecordingTrackOutputStream(long legacySurveyId, MACAddress macAddress) throws IOException;

  InputStream openSurveyXmlInputStream(long legacySurveyId) throws RecordNotFoundException, IOException;

  InputStream openThroughputSessionInputStream(long legacySurveyId) throws RecordNotFoundException, IOException;

  InputStream openVisualizationPropertiesInputStream() throws RecordNotFoundException, IOException;

  InputStream spectrumDataInputStream(long legacySurveyId) throws RecordNotFoundException, IOException;

  InputStream chunkedSpectrumDataInputStream(long legacySurveyId, int chunkId)
    throws RecordNotFoundException, IOException;

  /**
   * In FileBinaryStore a negative chunkId picks the unchunked spectrum file, which is then renamed
   * to the spectrum chunk component named from newId.
   */
  void renameLegacySpectrumData(long legacySurveyId, int chunkId, ID newId);

}
