/*
 * Turns a picked image file into a scaled note image when the action fires. A SwingWorker reads
 * the file, shrinks it to fit the configured width and height, flattens any transparency onto
 * white, writes the result to a temporary JPG and points the file field at that copy. A progress
 * dialog runs on the JavaFX thread while this happens. Once the worker reaches DONE, the dialog
 * closes and the listener receives a new Image built from the temporary file together with the
 * scaled BufferedImage. The file and scaledImage fields are written by the worker and read by the
 * completion listener, so the listener depends on running after doInBackground.
 */
package com.sellenia.sitesurvey.ui.note;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.image.Image;
import com.sellenia.survey.image.ImageLoaderException;
import com.sellenia.survey.image.ImageManager;
import com.sellenia.survey.image.ImageManagerException;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.util.ProgressDialog;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.SwingWorker;

import org.apache.log4j.Logger;
import org.imgscalr.Scalr;

public class ScaleImageAction extends AbstractAction {
  private static final Logger LOGGER = Logger.getLogger(ScaleImageAction.class);
  private static final long serialVersionUID = 3362958069469813050L;
  private static final String SCALING_PICTURE_TEXT = Messages.getString("NoteImageGridHandler.ScalingPicture");

  private final WindowContext parent;
  private final int pictureWidth;
  private final int pictureHeight;
  private final ImageManager imageManager;
  private final ImageScalingCompletedListener listener;
  /**
   * Starts as the chosen source image; doInBackground replaces it with the temporary JPG, and
   * createNewNoteImage later reads whichever file it then holds.
   */
  File file;
  /**
   * Written on the worker thread and read by the completion listener only after the worker has
   * finished.
   */
  BufferedImage scaledImage;

  public ScaleImageAction(String title, File file, WindowContext parent, int pictureWidth, int pictureHeight, ImageManager imageManager,
                          ImageScalingCompletedListener listener) {

    super(title);
    this.file = file;
    this.parent = parent;
    this.pictureWidth = pictureWidth;
    this.pictureHeight = pictureHeight;
    this.imageManager = imageManager;
    this.listener = listener;
  }

  /**
   * Wraps the current file in an Image through the image manager; any load failure is logged and
   * yields null, and that null is passed on to the listener.
   */
  private Image createNewNoteImage() {
    try {
      return new Image(imageManager.newImageFromFile(this.file));
    } catch (IOException | ImageManagerException | ImageLoaderException e) {
      LOGGER.warn("Creating imageresource from new image file failed "+ e, e);
      return null;
    }
  }

  @Override
  public void actionPerformed(ActionEvent e) {

    SwingWorker<BufferedImage, Void> worker = new SwingWorker<BufferedImage, Void>() {
      @Override
      protected BufferedImage doInBackground() throws Exception {
        scaledImage = downScaleImage(ScaleImageAction.this.file);
        // The temporary name starts with the source file name, and deleteOnExit removes the scaled
        // copy when the JVM exits.
        File tmpFile = File.createTempFile(file.getName(),".JPG");
        tmpFile.deleteOnExit();
        ImageIO.write(scaledImage, "JPG", tmpFile);
        ScaleImageAction.this.file = tmpFile;

        return scaledImage;
      }
    };

    // The listener is attached before execute, so the DONE state change cannot be missed; creating
    // the dialog, starting the worker and showing the dialog all happen on the JavaFX thread.
    JavaFXUtil.runLaterInJfxThread(()-> {
      ProgressDialog progressDialog = new ProgressDialog(parent, "", SCALING_PICTURE_TEXT,
            null);
      worker.addPropertyChangeListener(createPropertyChangeListener(progressDialog));
      worker.execute();
      progressDialog.start();
    });
  }


  BufferedImage downScaleImage(File file) {
    BufferedImage originalImage = getBufferedImageFromFile(file);
    BufferedImage image = originalImage;
    // Only images larger than the box in at least one dimension are resized, and Scalr keeps the
    // aspect ratio: a 4000x3000 photo in an 800x800 box becomes 800x600, while a 640x480 one is
    // kept as read.
    if (originalImage.getWidth() > pictureWidth || originalImage.getHeight() > pictureHeight) {
       image = Scalr.resize(originalImage, pictureWidth, pictureHeight);
    }
    originalImage.flush();

    // replace transparency with a solid white background
    if (image.getType() == BufferedImage.TYPE_4BYTE_ABGR
        || image.getType() == BufferedImage.TYPE_4BYTE_ABGR_PRE
        || image.getType() == BufferedImage.TYPE_INT_ARGB
        || image.getType() == BufferedImage.TYPE_INT_ARGB_PRE) {
      // JPEG holds no alpha channel, so the image is painted over an opaque white canvas of the
      // same size and its transparent pixels come out white.
      BufferedImage newImage = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_3BYTE_BGR);
      Graphics2D graphics2d = newImage.createGraphics();
      graphics2d.setColor(Color.WHITE); // default background color
      graphics2d.fillRect(0, 0, image.getWidth(), image.getHeight());
      graphics2d.drawImage(image, 0, 0, null);
      image = newImage;
    }
    return image;
  }

  /**
   * Returns null for a null file and for a read that throws IOException; ImageIO.read also returns
   * null when no installed reader handles the format.
   */
  private BufferedImage getBufferedImageFromFile(File file) {
    try {
      if (file == null) {
        return null;
      }
      return ImageIO.read(file);
    } catch (IOException e) {
      // ignore
    }
    return null;
  }

  private PropertyChangeListener createPropertyChangeListener(ProgressDialog progressDialog) {
    return evt -> {
      // SwingWorker reports state changes on the Swing event thread, and DONE arrives once
      // doInBackground returns or throws, so file and scaledImage are read here only after the
      // worker has written them.
      if (evt.getPropertyName().equals("state") && evt.getNewValue() == SwingWorker.StateValue.DONE) {
        JavaFXUtil.runLaterInJfxThread(progressDialog::end);
        listener.imageScalingCompleted(createNewNoteImage(), scaledImage);
      }
    };
  }

}
