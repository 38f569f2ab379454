/*
 * Loads a map's image from the binary store by its numeric id and decodes it through the image
 * manager. A missing record, or an I/O or image-decoding failure of the three other caught kinds,
 * is swallowed without logging and replaced by the shared NullImageResource.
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

public class BinaryStoreMapImageResourceLoader implements MapImageResourceLoader {

  private final BinaryStore store;
  private final ImageManager imageManager;

  public BinaryStoreMapImageResourceLoader(BinaryStore store, ImageManager imageManager) {
    this.store = store;
    this.imageManager = imageManager;
  }

  @Override
  public ImageResource loadMapImageResource(long legacyMapId) {
    // Declared outside the try so the finally block can close it; it stays null if opening fails,
    // which the null check guards against.
    InputStream in = null;
    try {
      in = store.openMapImageInputStream(legacyMapId);
      return imageManager.newImageFromStream(in);
    } catch (RecordNotFoundException e) {
      return NullImageResource.getInstance();
    } catch (IOException ee) {
      return NullImageResource.getInstance();
    } catch (ImageManagerException e) {
      return NullImageResource.getInstance();
    } catch (ImageLoaderException e) {
      return NullImageResource.getInstance();
    } finally {
      if (in != null) {
        IOUtils.closeIgnoringException(in);
      }
    }
  }
  
}
