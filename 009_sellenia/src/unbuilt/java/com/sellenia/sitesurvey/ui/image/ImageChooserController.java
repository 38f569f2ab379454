/*
 * Builds two thumbnail buttons that let the user pick the report's cover and footer images. Each
 * button opens a file chooser that starts at the service's last used image path. The chosen file
 * is read, checked as an image, shown on the button and passed to the matching service change
 * method. A read or validation error shows an error alert in the parent window and changes
 * nothing. The buttons are created once in the constructor and exposed through the getters.
 */
package com.sellenia.sitesurvey.ui.image;

import com.sellenia.commons.image.ImageUtil;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.report.oneclick.ReportService;
import com.sellenia.sitesurvey.ui.file.FileChooser;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.AlertUtil;
import com.sellenia.ui.javafx.ContextAlert;
import com.sellenia.ui.javafx.JavaFXStyle;
import com.sellenia.ui.swing.filechooser.FileChooserFactory;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Optional;
import java.util.function.BiConsumer;

import javafx.event.ActionEvent;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.Button;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

import javax.imageio.ImageIO;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImageChooserController {

    private static final Logger LOGGER = LoggerFactory.getLogger(ImageChooserController.class);

    /**
     * These are the thumbnail bounds in pixels. The image is scaled to fit inside them with its
     * aspect ratio kept.
     */
    private static final int DEFAULT_THUMBNAIL_WIDTH = 80;
    private static final int DEFAULT_THUMBNAIL_HEIGHT = 36;

    private final ReportService reportService;
    private final Button coverImageButton;
    private final Button footerImageButton;
    private final WindowContext parent;

    /**
     * Both buttons are set up the same way. They differ only in which service method receives a
     * new image and which stored image is shown at the start.
     */
    public ImageChooserController(ReportService service, WindowContext parent) {

        this.reportService = service;
        this.parent = parent;
        coverImageButton = new Button();
        coverImageButton.setPrefSize(84, 40);
        JavaFXStyle.styleButton(coverImageButton);
        addFileChooserAction(coverImageButton, (bytes, path) -> service.changeCover(bytes, path));
        setButtonGraphics(coverImageButton, service.getCoverImage());

        footerImageButton = new Button();
        footerImageButton.setPrefSize(84, 40);
        JavaFXStyle.styleButton(footerImageButton);
        addFileChooserAction(footerImageButton, (bytes, path) -> service.changeFooter(bytes, path));
        setButtonGraphics(footerImageButton, service.getFooterImage());

    }

    public Button getCoverImageThumbnailButton() {
        return coverImageButton;
    }

    public Button getFooterImageThumbnailButton() {
        return footerImageButton;
    }

    private void addFileChooserAction(Button button, BiConsumer<byte[], Path> consumer) {
        button.setOnAction((ActionEvent event) -> {
            // The chooser is built anew on every click, so it always opens at the latest last-used
            // image path.
            FileChooser chooser = FileChooserFactory.INSTANCE
                    .createFileChooser(reportService.getLastUsedPathForImages().toAbsolutePath().toString());
            chooser.titleProperty().set(Messages.getString("ImageChooserController.ImageFileChooserTitle"));
            chooser.addChoosableFileFilter(new FileNameExtensionFilter("Image files", ImageUtil.createBaseSuffixArray()));
            chooser.showOpenDialog(parent,
                    optionalList -> {
                        try {
                            if (optionalList.isPresent()) {
                                List<File> files = optionalList.get();
                                if (!files.isEmpty()) {
                                    File file = files.iterator().next();
                                    byte []bytes;
                                    // The whole file is read into memory first. These bytes are
                                    // both what the button shows and what the service receives.
                                    try (FileInputStream fileStream = new FileInputStream(file)) {
                                        bytes = fileStream.readAllBytes();
                                    }

                                    // A second stream is needed because the first was read to its
                                    // end. ImageIO returns null for data it cannot decode, and
                                    // that case is turned into an IOException so that it goes
                                    // through the same alert path.
                                    try (FileInputStream imageStream = new FileInputStream(file)) {
                                        if (ImageIO.read(imageStream) == null) {
                                            throw new IOException("Not a valid image file " + file.getAbsolutePath());
                                        }
                                    }
                                    // This is reached only after validation, so the button and the
                                    // service get only files that ImageIO could decode.
                                    setButtonGraphics(button, bytes);
                                    consumer.accept(bytes, Paths.get(file.getAbsolutePath()));
                                }

                            }
                        } catch (IOException ex) {
                            ContextAlert alert = AlertUtil.createAlert(AlertType.ERROR, Optional.empty(),
                                Messages.getString("ImageChooserController.ThumbnailSelectionErrorText"));
                            parent.showAlert(alert);
                        }
                    });
        });
    }

    private void setButtonGraphics(Button button, byte[] data) {
        // The two true flags keep the aspect ratio and smooth the scaling.
        button.setGraphic(new ImageView(new Image(new ByteArrayInputStream(data), DEFAULT_THUMBNAIL_WIDTH, DEFAULT_THUMBNAIL_HEIGHT, true, true)));
    }

}
