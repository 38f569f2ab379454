/*
 * Decodes a chunk component stored as a version byte, a table of 256 floats and an image whose
 * pixel bytes index that table, turning each looked-up dBm value into the compact byte form. The
 * decoded chunk is kept in the store's LRU memory cache under a key built from survey and chunk
 * id, so later requests for any slice of the same chunk skip decoding; each call returns a fresh
 * copy of the requested range.
 */
package com.sellenia.sitesurvey.model.spectrum;

import com.sellenia.sitesurvey.project.json.ProjectComponent;
import com.sellenia.survey.esx.store.ComponentStore;
import com.sellenia.survey.esx.store.RecordNotFoundException;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.wifi.physics.Power;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.io.IOException;
import java.io.InputStream;
import java.util.Optional;

import javax.imageio.ImageIO;

public class CompressedSpectrumMeasurementsDataSource implements SpectrumDataSource {

  private static final String CACHE_IDENTIFIER_SPECTRUM_PREFIX = "SpectrumSurveyChunkData-";
  private final ComponentStore store;
  private final ID surveyId;

  public CompressedSpectrumMeasurementsDataSource(ComponentStore store, ID surveyId) {
    this.store = store;
    this.surveyId = surveyId;
  }

  @Override
  public byte[] getSpectrumMeasurementData(SpectrumDataIdentifier identifier) {

    String cacheId = cacheIdentifier(surveyId, identifier);
    Optional<byte[]> chunkData = store.getLruMemoryCachedData(cacheId);

    if (!chunkData.isPresent()) { // if not present in the cache, re-construct, and put into the cache
      try (InputStream is = store.openRootComponentDataInputStream(ProjectComponent.getSpectrumChunkDataComponent(identifier.getChunkId()))) {
        // An empty stream reads as -1 and so fails the same version check as an unknown version.
        int version = is.read();
        if (version != 0) {
          throw new RuntimeException("Unknown version for compressed spectrum data for survey " + surveyId + ". Possibly corrupt project file.");
        }

        // 256 entries of 4 bytes each.
        byte[] bMappingTable = new byte[1024];
        // A single read may return fewer bytes than requested, so keep reading until the table is
        // full. Only reaching end of stream first counts as corruption.
        int read = 0;
        while (read < bMappingTable.length) {
          int n = is.read(bMappingTable, read, bMappingTable.length - read);
          if (n < 0) {
            break;
          }
          read += n;
        }
        if (read != bMappingTable.length) {
          throw new RuntimeException("Failed to rad mapping table for compressed spectrum data for survey " + surveyId + ". Possibly corrupt project file.");
        }
        // convert into float[]
        float[] mappingTable = new float[256];
        int ptr = 0;
        for (int i = 0; i < mappingTable.length; i++) {
          // Builds each entry big-endian from four bytes, e.g. 3F 80 00 00 gives bits 0x3F800000,
          // which Float.intBitsToFloat turns into 1.0.
          int bits = (bMappingTable[ptr++] & 0xFF) << 24;
          bits += (bMappingTable[ptr++] & 0xFF) << 16;
          bits += (bMappingTable[ptr++] & 0xFF) << 8;
          bits += (bMappingTable[ptr++] & 0xFF);
          mappingTable[i] = Float.intBitsToFloat(bits);
        }

        BufferedImage image = ImageIO.read(is);
        // Every byte of the raster's backing array is taken as one table index, so the result has
        // one compact value per byte.
        byte[] imgData = ((DataBufferByte) image.getRaster().getDataBuffer()).getData();

        // re-construct dBm data to internal compacted form
        byte[] asCompacted = new byte[imgData.length];
        for (int i = 0; i < imgData.length; i++) {
          // Masking turns the signed byte into an index from 0 to 255, e.g. byte -1 selects entry
          // 255.
          asCompacted[i] = Power.convertDbmToCompact(mappingTable[imgData[i] & 0xFF]);
        }

        store.putLruMemoryCachedData(cacheId, asCompacted);
        chunkData = Optional.of(asCompacted);
      } catch (IOException | RecordNotFoundException ex) {
        throw new RuntimeException("Unexpected error when reading compressed spectrum data for survey " + surveyId + ". Possibly corrupt project file.", ex);
      }
    }

    byte[] sweep = new byte[identifier.getLength()];
    System.arraycopy(chunkData.get(), identifier.getPosition(), sweep, 0, sweep.length);
    return sweep;
  }

  /**
   * Position and length are not part of the key, so all slices of one chunk share a single cache
   * entry.
   */
  private static String cacheIdentifier(ID surveyId, SpectrumDataIdentifier id) {
    return CACHE_IDENTIFIER_SPECTRUM_PREFIX + surveyId + "-" + id.getChunkId();
  }

}
