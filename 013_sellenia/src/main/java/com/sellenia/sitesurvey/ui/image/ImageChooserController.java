/*
 * Holds the cover image for a report and lets the user replace it. The constructor loads the cover
 * file that the report service names and falls back to a bundled image. The button opens a file
 * chooser, and a picked file becomes the new cover once it loads. Every load goes through
 * loadImage, which stores the raw bytes and a decoded BufferedImage and puts a thumbnail on the
 * button.
 */
package com.sellenia.sitesurvey.ui.image;

import com.sellenia.commons.image.ImageUtil;
import com.sellenia.commons.io.IOUtils;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.UIUtil;
import com.sellenia.sitesurvey.report.oneclick.ReportService;
import com.sellenia.sitesurvey.ui.file.FileChooser;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.swing.filechooser.FileChooserFactory;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Optional;

import javafx.scene.Node;
import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

import javax.imageio.ImageIO;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.log4j.Logger;

public class ImageChooserController {
    private static final String WHITE_BACKGROUND = "one-click-report-white";
    private static final Logger LOGGER = Logger.getLogger(ImageChooserController.class);

    private static final int DEFAULT_THUMBNAIL_WIDTH = 80;
    private static final int DEFAULT_THUMBNAIL_HEIGHT = 36;

    private final ReportService reportService;
    private final Label imageThumbnail;
    private final Button imageButton;
    private final WindowContext parent;
    private BufferedImage selectedImage;
    private byte[] selectedImageBytes;

    public ImageChooserController(ReportService reportService, WindowContext parent) {
        this.reportService = reportService;
        this.imageThumbnail = createImageLabel();
        this.parent = parent;
        // Created before the loads below because loadImage sets this button's graphic.
        this.imageButton = new Button();
        // Each side is 4 px larger than the 80 by 36 thumbnail, giving 84 by 40.
        imageButton.setPrefSize(DEFAULT_THUMBNAIL_WIDTH + 4, DEFAULT_THUMBNAIL_HEIGHT + 4);
        initImageThumbnailButton();
        try {
            // FileInputStream throws when the cover file cannot be opened; that case is only
            // logged, and selectedImage stays null.
            loadImage(new FileInputStream(reportService.getCoverImage()));
        } catch (IOException ex) {
            LOGGER.warn("Failed to load system default report cover from: " + reportService.getCoverImage().toString());
        }


        /*
         * Load default image if we failed to load it earlier or if it failed to load)
         */
        if(selectedImage == null){
            // ImageIO.read returns null for data it cannot decode, so a cover file that opened but
            // did not decode also falls back here.
            loadImage(getClass().getResourceAsStream("report_cover.png"));
        }



    }

    private Label createImageLabel(){
        Label label = new Label();
        label.setPrefSize(DEFAULT_THUMBNAIL_WIDTH, DEFAULT_THUMBNAIL_HEIGHT);
        label.getStyleClass().add(WHITE_BACKGROUND);
        return label;
    }

    public Node getImageThumbnailComponent() {
        return imageThumbnail;
    }

    public Button getImageThumbnailButton(){
        return imageButton;
    }

    private Button initImageThumbnailButton(){

        imageButton.setOnAction(event -> {
            JavaFXUtil.runLaterInJfxThread(() -> {
                // The chooser starts from the current cover file's path and filters to image
                // suffixes.
                FileChooser chooser = FileChooserFactory.INSTANCE.createFileChooser(
                        reportService.getCoverImage().getAbsolutePath());
                chooser.titleProperty().set(Messages.getString("ImageChooserController.ImageFileChooserTitle"));
                chooser.addChoosableFileFilter(new FileNameExtensionFilter("Image files", ImageUtil.createBaseSuffixArray()));
                chooser.showOpenDialog(parent, openedFile->{
                    JavaFXUtil.runLaterInJfxThread(()->{

                        File file = null;
                        try{
                            // A file is kept only when the dialog returned a non-empty selection
                            // and its bytes loaded. A failed load is only logged inside loadImage,
                            // with no alert and no cover change.
                            if(openedFile.isPresent()
                                    && !openedFile.get().isEmpty()
                                    && loadImage(new FileInputStream(openedFile.get().get(0)))){
                                file = openedFile.get().get(0);
                            }
                        } catch (IOException ex) {
                            // Only a failure to open the chosen file reaches here, and it shows an
                            // error alert on the JavaFX thread.
                            JavaFXUtil.runLaterInJfxThread(() -> {

                                Alert alert = UIUtil.createAlert(AlertType.ERROR,
                                        Optional.empty(),
                                        Messages.getString("ImageChooserController.ThumbnailSelectionErrorText"));
                                parent.showAlert(alert);
                            });
                        }

                        if(file != null){
                            // The service is handed the file only after its image has loaded onto
                            // the button.
                            reportService.setCoverImage(file);
                        }

                    });
                });
            });
        });
        return imageButton;
    }
    public BufferedImage getSelectedImage() {
        return selectedImage;
    }

    public byte[] getSelectedImageBytes() {
        return selectedImageBytes;
    }

    private boolean loadImage(InputStream imageInputStream) {
        try {
            // The bytes are read once and then decoded twice, as an AWT image for callers and as a
            // JavaFX image for the button, because the stream itself cannot be read a second time.
            selectedImageBytes = IOUtils.readToByteArray(imageInputStream);
            selectedImage = ImageIO.read(new ByteArrayInputStream(selectedImageBytes));
            // The thumbnail is scaled to fit 80 by 36, keeping its aspect ratio and using smooth
            // filtering.
            imageButton.setGraphic(new ImageView(new Image(
                    new ByteArrayInputStream(selectedImageBytes),
                    DEFAULT_THUMBNAIL_WIDTH,
                    DEFAULT_THUMBNAIL_HEIGHT,
                    true,
                    true
            )));
            return true;
        } catch (Throwable t) {
            // Any Throwable, including decode errors, turns into a false result instead of
            // reaching the caller.
            LOGGER.warn("Failed to load cover image", t);
            return false;
        } finally {
            try {
                // The stream is closed here whether or not loading worked, so the callers above
                // hand it over without closing it themselves.
                imageInputStream.close();
            } catch (IOException e) {
                // NOOP
            }
        }
    }
}
