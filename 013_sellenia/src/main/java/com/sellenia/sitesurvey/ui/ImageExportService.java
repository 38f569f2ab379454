/*
 * Exports an image to a file. A subclass produces a BufferedImage and passes it to the callback
 * from createImage, and export writes it with ImageIO in the requested format. The write happens
 * whenever the subclass calls the callback, and failures there are only logged.
 */
package com.sellenia.sitesurvey.ui;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import org.apache.log4j.Logger;

/**
 * Helper service class to handle image export.
 */
public abstract class ImageExportService {

    private static final Logger LOGGER = Logger.getLogger(ImageExportService.class);

    public void export(final File file, final String type) throws IOException {
        createImage(image -> {
            try {
                // ImageIO returns false when no writer supports the format name, so nothing is
                // written in that case.
                if (!ImageIO.write(image, type, file)) {
                    LOGGER.warn(String.format("exporting image of type %s failed: no writer found", type));
                }
            } catch (final IOException e) {
                // Caught inside the callback, so the exception does not reach export's caller.
                LOGGER.error("Image export failed", e);
            }
        });
    }

    protected abstract void createImage(Consumer<BufferedImage> onImageProcessingComplete);
}
