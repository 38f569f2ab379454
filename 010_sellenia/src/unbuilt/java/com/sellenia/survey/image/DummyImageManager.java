/*
 * Image manager that never reads its streams or files and hands back one shared 2x2
 * EmptyImageResource for every load request.
 */
package com.sellenia.survey.image;

import com.sellenia.sitesurvey.model.map.EmptyImageResource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class DummyImageManager implements ImageManager {

    /**
     * Created once per manager and shared across calls, so every caller receives the same
     * instance.
     */
    private final ImageResource emptyImageResource = new EmptyImageResource(2, 2);

    @Override
    public ImageResource newImageFromStream(InputStream stream) throws IOException, ImageManagerException, ImageLoaderException {
        return this.emptyImageResource;
    }

    @Override
    public ImageResource newImageFromFile(File file) throws IOException, ImageManagerException, ImageLoaderException {
        return this.emptyImageResource;
    }

    @Override
    public ImageResource parseSvgImageResource(InputStream stream) throws UnknownImageFormatException, IOException {
        return this.emptyImageResource;
    }


}
