/*
 * Shows a note's images as clickable thumbnails in a FlowPane and feeds new images into the active
 * note of a linked NoteFlowController. Each loaded image is redrawn, shown scaled to the thumbnail
 * size and opened in an ImageViewerDialog on click. When removal is allowed, each image gets a
 * delete button that queues it on the controller and notifies update listeners. Files picked in
 * the import chooser, or delivered by a picture-taken callback, are handed to ScaleImageAction
 * with 1920x1080 bounds, and the result reaches the controller's addImage. addNoteController must
 * run before createImageRow or any import, since both use noteController; it also passes this
 * handler's CommandHistory to the controller.
 */
package com.sellenia.sitesurvey.ui.note;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.commons.image.ImageUtil;
import com.sellenia.commons.io.FilePathsUtil;
import com.sellenia.commons.recent.FileEntry;
import com.sellenia.commons.recent.RecentlyUsedElementsList;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.brand.ThemeIcon;
import com.sellenia.sitesurvey.model.note.Note;
import com.sellenia.sitesurvey.ui.customnote.NoteContainerUtils;
import com.sellenia.sitesurvey.ui.file.FileChooser;
import com.sellenia.sitesurvey.ui.mapnote.ImageViewerDialog;
import com.sellenia.sitesurvey.ui.mapnote.PictureTakenListener;
import com.sellenia.support.CommandHistory;
import com.sellenia.survey.image.DefaultImageManager;
import com.sellenia.survey.image.ImageManager;
import com.sellenia.survey.image.NullImageResource;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.swing.filechooser.FileChooserFactory;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import javafx.embed.swing.SwingFXUtils;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.control.Button;
import javafx.scene.control.Tooltip;
import javafx.scene.effect.ColorAdjust;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;

import javax.swing.filechooser.FileNameExtensionFilter;

import org.imgscalr.Scalr;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NoteImageHandler {
    private static final Logger LOGGER = LoggerFactory.getLogger(NoteImageHandler.class);
    private static final String CLICK_PICTURE_IMAGEVIEWER_TOOLTIP_TEXT = Messages.getString("NoteImageGridHandler.ViewPictureTooltip");
    private static final String UNSUPPORTED_IMAGE_TOOLTIP_TEXT = Messages.getString("NoteImageHandler.UnsupportedImage");
    private static final String DELETE_PICTURE_TOOLTIP_TEXT = Messages.getString("NoteImageGridHandler.DeletePicture");
    private static final javafx.scene.image.Image DELETE_ICON = ThemeIcon.NOTES_DELETE.getImage();
    /**
     * Placeholder shown when an image resource cannot be decoded.
     */
    private static final javafx.scene.image.Image UNSUPPORTED_IMAGE = ThemeIcon.MISSING_IMAGE.getImage();

    private static final int PICTURE_WIDTH = 1920;
    private static final int PICTURE_HEIGHT = 1080;
    private static final double PICTURE_BOX_SPACING = 5;
    private static final double STACKPANE_PADDING = 5;

    private final UpdateSupport updateSupport = new UpdateSupport();
    private final RecentlyUsedElementsList<FileEntry> recentlyUsedElementsList;
    private final ImageManager imageManager = new DefaultImageManager();
    private final CommandHistory commandExecutor;

    /**
     * Static, so every handler instance starts the next import at the same last-used location.
     */
    private static Path lastImportPath;
    private NoteFlowController noteController;
    /**
     * Replaced on each createImageRow call; openImageViewer takes the parent window from the most
     * recently built row.
     */
    private FlowPane imagePane = new FlowPane();

    public NoteImageHandler(RecentlyUsedElementsList<FileEntry> recentlyUsedElementsList, CommandHistory commandExecutor) {
        this.recentlyUsedElementsList = recentlyUsedElementsList;
        this.commandExecutor = commandExecutor;
    }

    public FlowPane createImageRow(Note note, boolean canRemoveImages, int thumbnailMaxSize) {
        imagePane = new FlowPane();
        imagePane.setHgap(PICTURE_BOX_SPACING);
        imagePane.setVgap(PICTURE_BOX_SPACING);

        for (com.sellenia.sitesurvey.model.image.Image image : note.getImages()) {
            // Skips images with a NullImageResource and images already queued for removal, so a
            // redraw before saving hides pending deletions.
            if (!(image.getImageResource() instanceof NullImageResource) && !noteController.isMarkedAsRemoved(image)) {
                addImageToFlowPane(image, imagePane, canRemoveImages, thumbnailMaxSize);
            }
        }
        return imagePane;
    }

    private void addImageToFlowPane(com.sellenia.sitesurvey.model.image.Image image, FlowPane flowPane, boolean canRemoveImages, int thumbnailMaxSize) {
        HBox imageBox = new HBox();
        StackPane stackPane = new StackPane();
        ImageView imageView = new ImageView();
        // A null result means the resource could not be loaded as an image, and the placeholder is
        // shown instead.
        BufferedImage bufferedImage = NoteContainerUtils.loadImage(image.getImageResource());
        javafx.scene.image.Image picture;
        boolean isPictureSupportedFormat = true;

        if (bufferedImage != null) {
            // The frame is passed as the image's own height and width, so downScaleImage returns
            // the source unchanged. The image is redrawn onto a same-sized opaque 3-byte BGR
            // canvas.
            picture = SwingFXUtils.toFXImage(createScaledImage(bufferedImage, bufferedImage.getHeight(), bufferedImage.getWidth()), null);
            Tooltip.install(imageView, new Tooltip(CLICK_PICTURE_IMAGEVIEWER_TOOLTIP_TEXT));
        }
        else {
            picture = UNSUPPORTED_IMAGE;
            Tooltip.install(imageView, new Tooltip(UNSUPPORTED_IMAGE_TOOLTIP_TEXT));
            isPictureSupportedFormat = false;
        }

        imageView.setPickOnBounds(true);
        imageView.setPreserveRatio(true);

        // Very wide images are limited by width: a 1000x100 picture has ratio 10, so with a 100
        // thumbnail it is fitted to 500 wide. A 400x300 picture has ratio 1.33 and is fitted to
        // 100 high, about 133 wide.
        double imageRatio = picture.getWidth() / picture.getHeight();
        // Scales image according ratio. If ratio > 5, image is fitted to width
        // as width is greater size then height.
        if (imageRatio > 5) {
            imageView.setFitWidth(thumbnailMaxSize * 5);
        }
        else {
            imageView.setFitHeight(thumbnailMaxSize);
        }

        imageView.setImage(picture);
        // The delete button is always built but added to the box only when removal is allowed.
        Button deleteButton = createDeleteButton(image, flowPane, imageBox);

        if (isPictureSupportedFormat) {
            // The placeholder gets no click or hover handlers, so it cannot open the viewer.
            addEventHandlers(imageView, bufferedImage, flowPane);
        }
        // Starts every thumbnail in the un-hovered state: default cursor and no darkening.
        setCursorOffImageStyle(imageView, flowPane);
        stackPane.getChildren().addAll(imageView);
        StackPane.setAlignment(imageView, Pos.CENTER);

        imageBox.setSpacing(PICTURE_BOX_SPACING);
        imageBox.setAlignment(Pos.CENTER);
        stackPane.setPadding(new Insets(STACKPANE_PADDING));
        imageBox.getChildren().add(stackPane);

        if (canRemoveImages) {
            imageBox.getChildren().add(deleteButton);
        }
        flowPane.getChildren().add(imageBox);
    }

    private Button createDeleteButton(com.sellenia.sitesurvey.model.image.Image image, FlowPane flowPane, HBox imageBox) {
        Button deleteButton = new Button("", new ImageView(DELETE_ICON));
        // Queues the image on the controller, removes its box from the row at once and notifies
        // listeners. The note itself changes only when the controller's sendAction runs.
        deleteButton.setOnMouseClicked(e -> {
            noteController.markAsRemoved(image);
            flowPane.getChildren().remove(imageBox);
            updateSupport.stateUpdated();
        });
        deleteButton.setAlignment(Pos.TOP_LEFT);
        deleteButton.getStyleClass().add("crossButton");
        deleteButton.setTooltip(new Tooltip(DELETE_PICTURE_TOOLTIP_TEXT));
        deleteButton.setPrefSize(15, 15);

        return deleteButton;
    }

    /**
     * Paints a black frame, then a white area the size of the scaled image centered in it, then
     * the image on top. For example, a 400x300 image in an 800x600 frame is drawn at origin (200,
     * 150). Transparent pixels end up white in the result.
     */
    private BufferedImage createScaledImage(BufferedImage imageToCenter, int frameHeight, int frameWidth) {
        BufferedImage result = new BufferedImage(frameWidth, frameHeight, BufferedImage.TYPE_3BYTE_BGR);
        Graphics2D imageGraphics = result.createGraphics();
        imageGraphics.setColor(Color.BLACK);
        imageGraphics.fillRect(0, 0, frameWidth, frameHeight);

        BufferedImage centeredImage = downScaleImage(imageToCenter, frameHeight, frameWidth);

        double areaX = centeredImage.getWidth() / 2D;
        double areaY = centeredImage.getHeight() / 2D;
        double originX = (frameWidth / 2.0) - areaX;
        double originY = (frameHeight / 2.0) - areaY;

        imageGraphics.setColor(Color.WHITE);
        imageGraphics.fillRect((int) originX, (int) originY, centeredImage.getWidth(), centeredImage.getHeight());

        imageGraphics.drawImage(centeredImage, (int) originX, (int) originY, null);
        imageGraphics.dispose();

        return result;
    }

    private BufferedImage downScaleImage(BufferedImage sourceImage, int height, int width) {
        // Images that already match the frame are returned as they are; any other size is resized
        // by imgscalr to fit the given width and height.
        if (sourceImage.getWidth() == width && sourceImage.getHeight() == height) {
            return sourceImage;
        }
        return Scalr.resize(sourceImage, width, height);
    }

    private void addEventHandlers(ImageView imageView, BufferedImage image, FlowPane flowPane) {
        imageView.addEventHandler(MouseEvent.MOUSE_CLICKED, event -> {
            openImageViewer(image);
            // Consuming the click stops it from also reaching handlers on the enclosing panes.
            event.consume();
        });

        imageView.setOnMouseEntered(event -> setCursorOnImageStyle(imageView, flowPane));
        imageView.setOnMouseExited(event -> setCursorOffImageStyle(imageView, flowPane));
    }

    private void applyColorAdjust(ImageView imageView) {
        ColorAdjust colorAdjust = new ColorAdjust();
        // Darkens the thumbnail while the pointer is over it.
        colorAdjust.setBrightness(-0.3);
        imageView.setEffect(colorAdjust);
    }

    private void setCursorOnImageStyle(ImageView imageView, FlowPane flowPane) {
        applyColorAdjust(imageView);
        flowPane.setCursor(Cursor.HAND);
    }

    private void setCursorOffImageStyle(ImageView imageView, FlowPane flowPane) {
        flowPane.setCursor(Cursor.DEFAULT);
        imageView.setEffect(null);
    }

    private void openImageViewer(BufferedImage image) {
        // The dialog is parented to the window holding imagePane, which is the last row built by
        // createImageRow.
        new ImageViewerDialog(WindowContext.getWindowParentForNode(imagePane), image, Optional.empty(), recentlyUsedElementsList);
    }

    private Consumer<com.sellenia.sitesurvey.model.image.Image> createAddNoteImageConsumer() {
        return image -> {
            // A null result is not added, but update listeners are still notified.
            if (image != null) {
                noteController.addImage(image);
            }
            updateSupport.stateUpdated();
        };
    }

    protected PictureTakenListener createPictureTakenListener(WindowContext windowContext) {
        // The callback's image argument is ignored; the file is always rescaled from disk.
        return (imageFile, image) -> scaleAndAddNoteImage(imageFile, windowContext);
    }

    private void scaleAndAddNoteImage(File imageFile, WindowContext windowContext) {
        new ScaleImageAction(imageFile, windowContext, PICTURE_WIDTH, PICTURE_HEIGHT, imageManager, createAddNoteImageConsumer()).execute();
    }

    public void addUpdateListener(UpdateListener updateListener) {
        this.updateSupport.addUpdateListener(updateListener);
    }

    public void addNoteController(NoteFlowController noteController) {
        // Sets the shared command history on the controller so note edits made through it become
        // undoable.
        noteController.setCommandExecutor(commandExecutor);
        this.noteController = noteController;
    }

    public void doImportAction(WindowContext windowContext) {
        try {
            // Starts at the last imported file's location or, on the first import, at the default
            // project saving path. An IOException from that lookup is logged and no dialog opens.
            FileChooser imageChooser = FileChooserFactory.INSTANCE.createFileChooser(recentlyUsedElementsList, lastImportPath != null ? lastImportPath.toFile() : getDefaultImportPath().toFile());
            imageChooser.setMultiSelectionEnabled(true);
            imageChooser.titleProperty().set(Messages.getString("ImageChooserController.ImageFileChooserTitle"));

            List<String> imageSuffixList = ImageUtil.createBaseSuffixList();
            imageChooser.addChoosableFileFilter(new FileNameExtensionFilter(Messages.getString("NoteImageHandler.ImageFiles"), imageSuffixList.toArray(new String[imageSuffixList.size()])));

            imageChooser.showOpenDialog(windowContext, (file) -> file.ifPresent((files) -> {
                // Stores the first selected file's path as the next starting location; then each
                // selected file is scaled and added on its own.
                lastImportPath = files.get(0).toPath();
                files.forEach((f) -> scaleAndAddNoteImage(f, windowContext));
            }));

        } catch (IOException e) {
            LOGGER.error("Failed to open default image directory", e);
        }
    }

    private Path getDefaultImportPath() throws IOException {
        return FilePathsUtil.getDefaultProjectSavingPath();
    }
}
