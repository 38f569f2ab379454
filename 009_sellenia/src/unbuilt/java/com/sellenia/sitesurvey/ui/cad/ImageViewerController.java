/*
 * JavaFX controller for the layout picker. During initialisation it scans the CAD working
 * directory for .jpg files, swaps any that look blank for a shared watermark image, and lists them
 * as thumbnails beside a large preview. Picking a thumbnail shows its image in the main view,
 * while picking a blank one sends the selection back to the previous item. The CAD import
 * controller must be set after FXML loading; setting it preselects the thumbnail whose name
 * matches the current layout, or else the first one. ImageViewerDialog reads the final choice
 * through getThumbNailList.
 */
package com.sellenia.sitesurvey.ui.cad;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.brand.ESSFont;
import com.sellenia.sitesurvey.brand.ThemeIcon;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.NoSuchElementException;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.SplitPane;
import javafx.scene.control.Tooltip;
import javafx.scene.effect.DropShadow;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.FontWeight;

import javax.imageio.ImageIO;

import org.slf4j.LoggerFactory;

public class ImageViewerController implements Initializable {

    @FXML
    private AnchorPane root;

    @FXML
    private ScrollPane scrollPane;

    @FXML
    private ImageView mainImageView;

    @FXML
    private GridPane imageContainer;

    @FXML
    private ListView<ImageWithName> thumbnailList;

    @FXML
    private Label infoLabel;

    @FXML
    private SplitPane mainSplitPane;

    /**
     * Shared watermark for blank layouts; blank entries are recognised everywhere by equals
     * against this constant, not by any flag.
     */
    public static final Image BLANK_IMAGE_WATERMARKED = ThemeIcon.BLANK_SLANT.getImage();
    private static final int PREF_TNAIL_SIZE = 120;
    /**
     * A file of exactly this many bytes is treated as blank without reading its pixels; see
     * isValidLayout.
     */
    private static final int BLANK_FILE_SIZE = 16503;

    /**
     * Set as the list view's items, so entries added here show up as thumbnails.
     */
    private final ObservableList<ImageWithName> imageList = FXCollections.observableArrayList();

    private CADImportController cadImportController;

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        initImageList();
        initThumbnailContainer();

        infoLabel.setText(Messages.getString("ImageViewerDialog.InfoLabel"));
        // Both heights are 90% of the usable screen height from the maximum window bounds, e.g.
        // 900 px for a 1000 px high area.
        thumbnailList.setPrefHeight(
                GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds().getHeight() * 0.9);
        mainImageView.setFitHeight(
                GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds().getHeight() * 0.9);
    }

    public ListView<ImageWithName> getThumbNailList() {
        return thumbnailList;
    }

    private void initThumbnailContainer() {
        thumbnailList.setItems(imageList);
        // Each update builds a fresh VBox holding the name, the thumbnail and an empty spacer
        // label.
        thumbnailList.setCellFactory(listview -> new ListCell<ImageWithName>() {

            @Override
            protected void updateItem(ImageWithName item, boolean empty) {
                super.updateItem(item, empty);
                VBox container = new VBox();
                if (item != null) {
                    Label l = new Label(item.getName());
                    l.setFont(ESSFont.REGULAR.getJFXFont(FontWeight.BOLD, 12));
                    ImageView imageView = new ImageView(item.getImage());
                    imageView.setFitHeight(PREF_TNAIL_SIZE);
                    imageView.setFitWidth(PREF_TNAIL_SIZE);
                    // With the ratio preserved, the image fits inside the 120 by 120 box, e.g. a
                    // 1200x600 image is drawn at 120x60.
                    imageView.setPreserveRatio(true);
                    imageView.setEffect(new DropShadow( 5, Color.GRAY));
                    container.getChildren().addAll(l, imageView, new Label(""));
                    container.setAlignment(Pos.CENTER);
                    container.autosize();
                    // set tooltip
                    if (item.getImage().equals(BLANK_IMAGE_WATERMARKED)) {
                        // Blank layouts get their own tooltip; they are told apart by equality
                        // with the shared watermark image.
                        setTooltip(getTooltip(Messages.getString("ImageViewerDialog.BlankLayoutTooltip")));
                    } else {
                        setTooltip(getTooltip(Messages.getString("ImageViewerDialog.Tooltip")));
                    }
                    setGraphic(container);
                }
            }

            private Tooltip getTooltip(String text) {
                Tooltip tooltip = new Tooltip(text);
                tooltip.setPrefWidth(220);
                tooltip.setWrapText(true);
                return tooltip;
            }
        });

        thumbnailList.getSelectionModel().selectedItemProperty().addListener(
                (ObservableValue<? extends ImageWithName> observable, ImageWithName oldValue,
                        ImageWithName newValue) -> {

                    // The value is null when the selection is cleared, and then nothing changes.
                    if (newValue == null) {
                        return;
                    }
                    // observable.getValue() equals newValue here. Selecting again while this
                    // change is still being reported is put off with runLater. The blank item is
                    // therefore replaced by oldValue, and the main view keeps its earlier image.
                    if (observable.getValue().getImage().equals(BLANK_IMAGE_WATERMARKED)) {
                        Platform.runLater(
                                () -> thumbnailList.getSelectionModel().select(oldValue));
                    } else {
                        mainImageView.setImage(newValue.getImage());
                    }
                });

    }

    private void initImageList() {
        // Iterate on files to get the images
        File workingDir = new File(CADImportController.WORKING_DIR_PATH);
        // Only names ending in lowercase ".jpg" count, and thumbnails keep the listFiles order,
        // which the file system decides and which is not sorted.
        for (File imgFile : workingDir.listFiles()) {
            if (!imgFile.getName().endsWith(".jpg")) {
                continue;
            }
            try {
                // Blank layouts still get an entry but show the watermark, so they stay listed yet
                // cannot stay selected.
                Image image =
                        isValidLayout(imgFile) ?
                            new Image(imgFile.toURI().toURL().toString()) :
                                BLANK_IMAGE_WATERMARKED;
                String nameWithoutExt = imgFile.getName();
                // Cuts at the last dot, e.g. "Plan.A.jpg" becomes "Plan.A"; this name is later
                // matched against the current layout name.
                nameWithoutExt = nameWithoutExt.substring(0, nameWithoutExt.lastIndexOf('.'));
                imageList.add(new ImageWithName(image, nameWithoutExt));
            } catch (MalformedURLException e) {
                // A file whose path cannot be turned into a URL is logged and left out; the other
                // files still load.
                LoggerFactory.getLogger(ImageViewerController.class).error("Cannot load image", e);
            }
        }
    }

    /**
     * Two-stage test: a file of exactly BLANK_FILE_SIZE bytes counts as blank at once and is never
     * decoded; any other size is decoded and its pixels passed to BlankImageDetector.
     */
    private boolean isValidLayout(File imgFile) {
        // Quick test based on file length
        if (imgFile.length() == BLANK_FILE_SIZE) {
            LoggerFactory.getLogger(ImageViewerController.class).info("Early detection of blank file based on size");
            return false;
        }

        try {
            if (BlankImageDetector.isImageBlank(ImageIO.read(imgFile))) {
                LoggerFactory.getLogger(ImageViewerController.class).info(
                        "Comprehensive detection of blank file based on pixel RGB");
                return false;
            }
        } catch (IOException e) {
            // A read failure falls through to true, so an unreadable file is still listed as a
            // normal layout.
            LoggerFactory.getLogger(ImageViewerController.class).error("Error while reading a layout file", e);
        }
        return true;
    }

    /**
     * When no name matches, findFirst().get() throws NoSuchElementException, which is caught and
     * logged; selectedLayout then stays null and the first thumbnail is picked.
     */
    private void selectDefaultLayout() {
        ImageWithName selectedLayout = null;
        try {
            selectedLayout =
                    imageList.stream().filter(
                            img -> img.getName().equals(cadImportController.getCurrentLayoutName())).findFirst().get();
        } catch (NoSuchElementException e) {
            LoggerFactory.getLogger(ImageViewerController.class).error("No matching layout name found", e);
        }
        if (selectedLayout == null) {
            thumbnailList.getSelectionModel().selectFirst();
        } else {
            thumbnailList.getSelectionModel().select(selectedLayout);
        }
    }

    /**
     * Call only after FXML initialisation, since the preselection needs the list that initialize
     * fills; ImageViewerDialog calls it right after building the dialog.
     */
    public void setCadImportController(CADImportController cadImportController) {
        this.cadImportController = cadImportController;
        selectDefaultLayout();
    }

}
