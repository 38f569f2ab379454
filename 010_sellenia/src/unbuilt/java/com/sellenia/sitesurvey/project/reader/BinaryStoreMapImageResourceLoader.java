/*
 * Loads a map image by id from a binary store and decodes it through the image manager. A missing
 * record, a read error or a decoding failure yields NullImageResource.INSTANCE instead of an
 * exception. Other runtime exceptions still propagate to the caller.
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
import com.sellenia.survey.model.entity.ID;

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
    public ImageResource loadMapImageResource(ID id) {
        InputStream in = null;
        try {
            in = store.openMapImageInputStream(id);
            return imageManager.newImageFromStream(in);
        } catch (RecordNotFoundException e) {
            return NullImageResource.INSTANCE;
        } catch (IOException e) {
            return NullImageResource.INSTANCE;
        } catch (ImageManagerException e) {
            return NullImageResource.INSTANCE;
        } catch (ImageLoaderException e) {
            return NullImageResource.INSTANCE;
        } finally {
            // in stays null if opening the stream threw, so only a stream that was actually opened
            // is closed, and errors while closing are swallowed.
            if(in != null) {
                IOUtils.closeIgnoringException(in);
            }
        }
    }

}
