/*
 * Shrinks a picture file in the background so it can be added to a note while a progress dialog is
 * shown. execute opens the dialog and submits a JavaFX Task to a new single-thread executor. The
 * task reads and downscales the file, writes a JPEG temp copy and registers that copy through the
 * image manager. Either outcome closes the dialog and hands the consumer a new Image or null.
 */
package com.sellenia.sitesurvey.ui.note;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.image.Image;
import com.sellenia.sitesurvey.ui.progress.ProgressDialog;
import com.sellenia.survey.image.ImageLoaderException;
import com.sellenia.survey.image.ImageManager;
import com.sellenia.survey.image.ImageManagerException;
import com.sellenia.ui.dialog.WindowContext;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import javafx.concurrent.Task;

import javax.imageio.ImageIO;

import org.imgscalr.Scalr;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScaleImageAction {
    static final Logger LOGGER = LoggerFactory.getLogger(ScaleImageAction.class);
    private static final String SCALING_PICTURE_TEXT = Messages.getString("NoteImageGridHandler.ScalingPicture"); //$NON-NLS-1$

    private final WindowContext parent;
    /**
     * Bounding width and height in pixels; an image larger than either one is resized.
     */
    private final int pictureWidth;
    private final int pictureHeight;
    final ImageManager imageManager;
    final Consumer<Image> addNoteImageConsumer;
    final File file;

    public ScaleImageAction(File file, WindowContext parent, int pictureWidth, int pictureHeight, ImageManager imageManager, Consumer<Image> addNoteImageConsumer) {
        this.file = file;
        this.parent = parent;
        this.pictureWidth = pictureWidth;
        this.pictureHeight = pictureHeight;
        this.imageManager = imageManager;
        this.addNoteImageConsumer = addNoteImageConsumer;
    }

    public void execute() {
        ProgressDialog dialog = new ProgressDialog(parent, "", SCALING_PICTURE_TEXT, null);
        dialog.start();

        // call runs on the executor thread, while JavaFX invokes succeeded and failed on the
        // application thread, so the dialog and the consumer are touched there.
        Task<Image> o = new Task<Image>() {

            @Override
            protected Image call() throws Exception {
                BufferedImage image = downScaleImage(file);
                // The source file name becomes the temp prefix; a name under three characters
                // makes createTempFile throw, which routes to failed. The copy is deleted when the
                // JVM exits.
                File tempFile = File.createTempFile(file.getName(), ".JPG");
                tempFile.deleteOnExit();
                ImageIO.write(image, "JPG", tempFile);
                return createNewNoteImage(tempFile);
            }

            // Registration errors are logged and swallowed, so the task still succeeds and the
            // consumer receives null.
            private Image createNewNoteImage(File tempFile) {
                try {
                    return new com.sellenia.sitesurvey.model.image.Image(imageManager.newImageFromFile(tempFile));
                } catch (IOException | ImageManagerException | ImageLoaderException e) {
                    LOGGER.warn("Creating imageresource from new image file failed " + e, e);
                }
                return null;
            }

            @Override
            protected void succeeded() {
                dialog.end();
                addNoteImageConsumer.accept(getValue());
            }

            @Override
            protected void failed() {
                dialog.end();
                LOGGER.warn("Scaling picture failed " + getException(), getException());
                addNoteImageConsumer.accept(null);
            }
        };
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.submit(o);
    }

    /**
     * Resizes only when the image exceeds the bounds, keeping its aspect ratio: with bounds
     * 800x600 a 4000x2000 photo becomes 800x400, while a 600x400 one keeps its own size.
     */
    BufferedImage downScaleImage(File file) {
        BufferedImage originalImage = getBufferedImageFromFile(file);
        BufferedImage convertedImage = originalImage;
        if (originalImage.getWidth() > pictureWidth || originalImage.getHeight() > pictureHeight) {
            convertedImage = Scalr.resize(originalImage, pictureWidth, pictureHeight);
        }
        originalImage.flush();

        // Check if converting is needed to avoid black background
        switch (convertedImage.getType()) {
            case BufferedImage.TYPE_4BYTE_ABGR:
            case BufferedImage.TYPE_4BYTE_ABGR_PRE:
            case BufferedImage.TYPE_INT_ARGB:
            case BufferedImage.TYPE_INT_ARGB_PRE:
                // Alpha-carrying images are painted onto an opaque white BGR canvas, so
                // transparent areas turn white before JPEG encoding, which has no alpha channel;
                // other types pass through untouched.
                BufferedImage tempConvertedImage = new BufferedImage(convertedImage.getWidth(), convertedImage.getHeight(), BufferedImage.TYPE_3BYTE_BGR);
                Graphics2D graph = tempConvertedImage.createGraphics();
                graph.setColor(Color.WHITE);
                graph.fillRect(0, 0, convertedImage.getWidth(), convertedImage.getHeight());
                graph.drawImage(convertedImage, 0, 0, null);
                convertedImage = tempConvertedImage;
        }

        return convertedImage;
    }

    /**
     * Returns null when the file is null, cannot be read, or is in a format that ImageIO has no
     * reader for.
     */
    private BufferedImage getBufferedImageFromFile(File file) {
        if (file == null) {
            return null;
        }
        try {
            return ImageIO.read(file);
        } catch (IOException e) {
            return null;
        }
    }
}
