/*
 * Serves byte slices of spectrum measurements out of a single chunk component that is read whole
 * from the ComponentStore on the first request and then kept in memory for the object's lifetime.
 * getSpectrumMeasurementData loads through ensureDataIsRead, checks the requested range against
 * the buffer and copies the slice out.
 */
package com.sellenia.sitesurvey.model.spectrum;

import com.sellenia.commons.io.IOUtils;
import com.sellenia.sitesurvey.project.json.ProjectComponent;
import com.sellenia.survey.esx.store.ComponentStore;
import com.sellenia.survey.esx.store.RecordNotFoundException;
import com.sellenia.survey.model.entity.ID;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CompactedSpectrumMeasurementsDataSource implements SpectrumDataSource {

  private final ComponentStore store;
  private final ID surveyId;

  /**
   * Stays null until the first successful load; volatile so a thread that sees it non-null without
   * locking also sees the fully filled array.
   */
  private volatile byte[] inMemory = null;

  public CompactedSpectrumMeasurementsDataSource(ComponentStore store, ID surveyId) {
    this.store = store;
    this.surveyId = surveyId;
  }

  @Override
  public byte[] getSpectrumMeasurementData(SpectrumDataIdentifier identifier) {
    try {
      ensureDataIsRead(identifier);
    } catch (IOException | RecordNotFoundException ex) {
      throw new RuntimeException("Unexpected error when reading spectrum data for survey " + surveyId + ". Possibly corrupt project file.", ex);
    }
    // Rejects ranges that run past the buffer, e.g. position 90 with length 20 against 100 bytes
    // needs 110 and throws.
    if (inMemory.length < (identifier.getPosition() + identifier.getLength())) {
      throw new RuntimeException("Requested nonexisting spectrum data for survey " + surveyId + ". Possibly corrupt project file.");
    }

    byte[] retVal = new byte[identifier.getLength()];
    // Gotta do the copy here as the cache is shared and we do not want to
    // return a mutable byte[] reference outside
    System.arraycopy(inMemory, identifier.getPosition(), retVal, 0, identifier.getLength());

    return retVal;
  }

  private void ensureDataIsRead(SpectrumDataIdentifier identifier) throws IOException, RecordNotFoundException {
    // Fast path without locking once loaded; a failed load leaves the field null, so the next call
    // tries again.
    if (inMemory != null) {
      return;
    }

    synchronized (this) {
      if (inMemory == null) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream(100 * 1024); // Start off with 100KB
        try (InputStream is = store.openRootComponentDataInputStream(ProjectComponent.getSpectrumChunkDataComponent(identifier.getChunkId()))) {
          IOUtils.copy(is, baos);
        }
        inMemory = baos.toByteArray();
      }
    }
  }
}
