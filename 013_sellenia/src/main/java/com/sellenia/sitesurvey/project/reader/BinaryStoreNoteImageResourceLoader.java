/*
 * Loads a note's picture from the binary store by its numeric id and decodes it with the image
 * manager. Failures of the four caught kinds are logged at error level with the id and the
 * exception. The shared NullImageResource is then returned in place of an exception.
 */
package com.sellenia.sitesurvey.project.reader;

import com.sellenia.commons.io.IOUtils;
import com.sellenia.survey.esx.store.BinaryStore;
import com.sellenia.survey.esx.store.RecordNotFoundException;
import com.sellenia.survey.image.ImageLoaderException;
import com.sellenia.survey.image.ImageManager;
import com.sellenia.survey.image.ImageManagerException;
import com.sellenia.survey.image.ImageResource;
import com.sellenia.survey.image.NullImageResource;

import java.io.IOException;
import java.io.InputStream;

import org.apache.log4j.Logger;

public class BinaryStoreNoteImageResourceLoader implements NoteImageResourceLoader {

  private static final Logger LOGGER = Logger.getLogger(BinaryStoreNoteImageResourceLoader.class);
  private final BinaryStore store;
  private final ImageManager imageManager;

  public BinaryStoreNoteImageResourceLoader(BinaryStore store, ImageManager imageManager) {
    this.store = store;
    this.imageManager = imageManager;
  }

  @Override
  public ImageResource loadNoteImageResource(long legacyId) {
    // Declared outside the try so the finally block can close it; it stays null when opening the
    // record fails.
    InputStream in = null;
    try {
      in = store.openNoteImageInputStream(legacyId);
      // The stream is closed in finally once this returns, so the image manager must read
      // everything it needs before returning.
      return imageManager.newImageFromStream(in);
    } catch (RecordNotFoundException e) {
      LOGGER.error("Unable to find picture " + legacyId + ", " + e, e);
      return NullImageResource.getInstance();
    } catch (IOException ee) {
      LOGGER.error("Error while trying to find picture " + legacyId + ", " + ee, ee);
      return NullImageResource.getInstance();
    } catch (ImageManagerException e) {
      LOGGER.error("Error while trying to find picture " + legacyId + ", " + e, e);
      return NullImageResource.getInstance();
    } catch (ImageLoaderException e) {
      LOGGER.error("Error while trying to find picture " + legacyId + ", " + e, e);
      return NullImageResource.getInstance();
    } finally {
      if (in != null) {
        IOUtils.closeIgnoringException(in);
      }
    }
  }
  
}
