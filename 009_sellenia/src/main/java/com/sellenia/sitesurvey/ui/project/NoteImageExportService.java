/*
 * Feeds an already existing image into the ImageExportService export path: createImage hands the
 * stored BufferedImage straight to the consumer, synchronously, without rendering anything.
 */
package com.sellenia.sitesurvey.ui.project;

import com.sellenia.sitesurvey.ui.ImageExportService;

import java.awt.image.BufferedImage;
import java.util.function.Consumer;

public class NoteImageExportService extends ImageExportService {

    private final BufferedImage bufferedImage;

    public NoteImageExportService(BufferedImage bufferedImage) {
        this.bufferedImage = bufferedImage;
    }

    @Override
    public void createImage(Consumer<BufferedImage> consumer) {
        consumer.accept(bufferedImage);
    }
}
