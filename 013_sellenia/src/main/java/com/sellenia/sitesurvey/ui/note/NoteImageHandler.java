/*
 * Builds the rows of picture thumbnails shown with a note and brings new pictures into a note.
 * createImageRow walks the active note's images and skips null resources and any image the shared
 * NoteFlowController has marked removed. Each remaining image becomes a thumbnail with a hover
 * effect, a click-to-view dialog and, when editing, a delete button. Imported files and pictures
 * reported to the PictureTakenListener both go through performScaleAction, whose listener adds the
 * scaled image to the controller on the JavaFX thread. Deletions and finished scaling notify the
 * update listeners, and addNoteController must run before rows are built or pictures added.
 */
package com.sellenia.sitesurvey.ui.note;

import com.sellenia.accesspoint.CommandHistory;
import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.commons.image.ImageUtil;
import com.sellenia.commons.io.FilePathsUtil;
import com.sellenia.commons.recent.FileEntry;
import com.sellenia.commons.recent.RecentlyUsedElementsList;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.brand.IconManager;
import com.sellenia.sitesurvey.model.note.Note;
import com.sellenia.sitesurvey.ui.customnote.CustomNoteUtils;
import com.sellenia.sitesurvey.ui.file.FileChooser;
import com.sellenia.sitesurvey.ui.picturenote.ImageViewerDialog;
import com.sellenia.sitesurvey.ui.picturenote.PictureTakenListener;
import com.sellenia.survey.image.DefaultImageManager;
import com.sellenia.survey.image.ImageManager;
import com.sellenia.survey.image.NullImageResource;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.swing.filechooser.FileChooserFactory;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Optional;

import javafx.embed.swing.SwingFXUtils;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.control.Button;
import javafx.scene.control.Tooltip;
import javafx.scene.effect.ColorAdjust;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;

import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.log4j.Logger;
import org.imgscalr.Scalr;

public class NoteImageHandler {
    private static final Logger LOGGER = Logger.getLogger(NoteImageHandler.class);
    private static final Image DELETE_ICON = IconManager.getIconAsJfxImage("notes-delete-image_16x16.png");
    private static final Image UNSUPPORTED_IMAGE = IconManager.getIconAsJfxImage("missing-image.png");
    private static final int NOTE_SECTION_IMAGE_FLOW_WIDTH = 300;
    private static final int INPUT_SECTION_IMAGE_FLOW_WIDTH = 580;
    /**
     * Imported and captured pictures are scaled toward 1920 by 1080 by ScaleImageAction before
     * they are added to the note.
     */
    private static final int PICTURE_WIDTH = 1920;
    private static final int PICTURE_HEIGHT = 1080;
    private static final double PICTURE_BOX_SPACING = 5d;
    private static final double STACKPANE_PADDING = 5d;
    /**
     * Listeners hear of every deleted thumbnail and every finished scaling, whether or not an
     * image came back.
     */
    final UpdateSupport updateSupport = new UpdateSupport();
    private final RecentlyUsedElementsList<FileEntry> recentlyUsedElementsList;
    private final ImageManager imageManager = new DefaultImageManager();
    private final CommandHistory commandExecutor;
    /**
     * Shared with the input controller through addNoteController; it decides which images count as
     * removed and receives new ones, so it must be set before any row is built.
     */
    NoteFlowController noteController;
    /**
     * Replaced by each createImageRow call; openImageViewer uses it to find the parent window, so
     * it refers to the latest row built.
     */
    private FlowPane imagePane = new FlowPane();

    public NoteImageHandler(RecentlyUsedElementsList<FileEntry> recentlyUsedElementsList, CommandHistory commandExecutor) {
        this.recentlyUsedElementsList = recentlyUsedElementsList;
        this.commandExecutor = commandExecutor;
    }

    /**
     * Builds a fresh pane on each call instead of reusing the old one; editing rows wrap at 580
     * pixels and carry delete buttons, while read-only rows are capped at 300 pixels wide.
     * thumbnailSize is the fit height of each thumbnail, and the width follows the image's ratio.
     */
    public FlowPane createImageRow(Note activeNote, boolean editing, int thumbnailSize) {
        imagePane = new FlowPane();
        // Spanning every column lets the row take a GridPane's full width when it is placed in
        // one.
        GridPane.setColumnSpan(imagePane, Integer.MAX_VALUE);
        imagePane.setHgap(PICTURE_BOX_SPACING);
        imagePane.setVgap(PICTURE_BOX_SPACING);

        if (editing) {
            imagePane.setPrefWrapLength(INPUT_SECTION_IMAGE_FLOW_WIDTH);
        } else {
            imagePane.setPrefWrapLength(NOTE_SECTION_IMAGE_FLOW_WIDTH);
            imagePane.setMaxWidth(NOTE_SECTION_IMAGE_FLOW_WIDTH);
        }

        for (com.sellenia.sitesurvey.model.image.Image image : activeNote.getImages()) {
            if (!(image.getImageResource() instanceof NullImageResource) && !noteController.isMarkedAsRemoved(image)) {
                addImageToFlowPane(activeNote, image, imagePane, editing, thumbnailSize);
            }
        }
        return imagePane;
    }

    private void addImageToFlowPane(Note activeNote, com.sellenia.sitesurvey.model.image.Image image, FlowPane imagePane, boolean editing, int thumbnailSize) {
        HBox pictureBox = new HBox();
        StackPane sp = new StackPane();

        ImageView fxImageView = new ImageView();
        // A null result means the resource could not be loaded as a picture; the thumbnail then
        // shows the missing-image icon and gets no click or hover handlers.
        BufferedImage awtImage = CustomNoteUtils.loadImage(image.getImageResource());
        boolean validImage = true;
        javafx.scene.image.Image fxImage;
        if (awtImage != null) {
            // Height and width are passed in that order to match the dh, dw parameters, so the
            // picture is redrawn at its own size onto a three-byte BGR canvas before conversion.
            fxImage = SwingFXUtils.toFXImage(createScaledImage(awtImage, awtImage.getHeight(), awtImage.getWidth()), null);
            Tooltip toolTip = new Tooltip(Messages.getString("NoteImageGridHandler.ViewPictureTooltip"));
            javafx.scene.control.Tooltip.install(fxImageView, toolTip);
        } else {
            validImage = false;
            fxImage = UNSUPPORTED_IMAGE;
            Tooltip toolTip = new Tooltip(Messages.getString("NoteImageHandler.UnsupportedImage"));
            javafx.scene.control.Tooltip.install(fxImageView, toolTip);
        }
        // Picking on bounds lets clicks on transparent parts of the thumbnail still open the
        // viewer.
        fxImageView.setPickOnBounds(true);
        fxImageView.setFitHeight(thumbnailSize);
        fxImageView.setImage(fxImage);
        fxImageView.setPreserveRatio(true);
        // The button is built for every image but added to the box only when editing.
        Button deleteButton = createDeleteButton(image, imagePane, pictureBox);

        if (validImage) {
            addEventHandlers(fxImageView, awtImage, imagePane, deleteButton);
        }
        // Starts each thumbnail in the default cursor and no-effect state, which mouse exit also
        // restores.
        setCursorOffImageStyle(fxImageView, imagePane, deleteButton);
        sp.getChildren().addAll(fxImageView);
        StackPane.setAlignment(fxImageView, Pos.CENTER);
        pictureBox.setSpacing(PICTURE_BOX_SPACING);
        pictureBox.setAlignment(Pos.CENTER);
        sp.setPadding(new Insets(STACKPANE_PADDING));

        pictureBox.getChildren().add(sp);
        if (editing) {
            pictureBox.getChildren().add(deleteButton);
        }
        imagePane.getChildren().add(pictureBox);
    }

    /**
     * Clicking marks the image removed on the controller rather than deleting it from the note,
     * drops its box from the row and tells the update listeners.
     */
    private Button createDeleteButton(com.sellenia.sitesurvey.model.image.Image image, FlowPane imagePane, HBox pictureBox) {
        Button deleteButton = new Button("", new ImageView(DELETE_ICON));
        deleteButton.setOnMouseClicked(event -> {
            noteController.markAsRemoved(image);
            imagePane.getChildren().remove(pictureBox);
            updateSupport.stateUpdated();
        });
        deleteButton.setAlignment(Pos.TOP_LEFT);
        deleteButton.getStyleClass().add("crossButton");
        deleteButton.setTooltip(new Tooltip(Messages.getString("NoteImageGridHandler.DeletePicture")));
        deleteButton.setPrefSize(15d, 15d);
        return deleteButton;
    }

    // If the picture is smaller than thumbnail box, picture is centered to the black thumbnail box.
    private BufferedImage createScaledImage(final BufferedImage imgSrc, int dh, int dw) {

        // With dh and dw equal to the source size, as addImageToFlowPane passes them,
        // downScaleImage returns the source and both offsets are zero: a 640 by 480 picture gives
        // x = 320 - 320 = 0 and y = 240 - 240 = 0, so the result is a same-size copy.
        BufferedImage paddedImage = new BufferedImage(dw, dh, BufferedImage.TYPE_3BYTE_BGR);
        Graphics2D g = paddedImage.createGraphics();
        g.setColor(Color.BLACK);
        g.fillRect(0, 0, dh, dh);

        BufferedImage scaledImage = downScaleImage(imgSrc, dh, dw);
        // Both halves use integer division before widening to double, so for an odd width such as
        // 641 each side is 320 and x stays 0.
        double halfImageWidth = scaledImage.getWidth() / 2;
        double halfImageHeight = scaledImage.getHeight() / 2;
        double x = (dw / 2) - halfImageWidth;
        double y = (dh / 2) - halfImageHeight;
        g.setColor(Color.WHITE);
        // The white fill sits under the picture so transparent pixels come out white instead of
        // black.
        g.fillRect((int) x, (int) y, scaledImage.getWidth(), scaledImage.getHeight());
        g.drawImage(scaledImage, (int) x, (int) y, null);
        g.dispose();
        return paddedImage;
    }

    /**
     * Returns the source itself when the size already matches; otherwise imgscalr fits it within
     * dw by dh while keeping its aspect ratio, which can leave one side short and is why the
     * caller centres it.
     */
    private BufferedImage downScaleImage(final BufferedImage imgSrc, int dh, int dw) {
        if (imgSrc.getWidth() == dw && imgSrc.getHeight() == dh) {
            return imgSrc;
        }
        return Scalr.resize(imgSrc, dw, dh);
    }


    private void addEventHandlers(ImageView thumbnail, BufferedImage awtImage, FlowPane pictureFlowPane, Button delete) {
        // Consuming the click keeps it from reaching the row or any parent node.
        thumbnail.addEventHandler(MouseEvent.MOUSE_CLICKED, event -> {
            openImageViewer(awtImage);
            event.consume();
        });
        thumbnail.setOnMouseEntered(e -> setCursorOnImageStyle(thumbnail, pictureFlowPane, delete));
        thumbnail.setOnMouseExited(e -> setCursorOffImageStyle(thumbnail, pictureFlowPane, delete));
    }

    /**
     * A brightness of -0.3 darkens the thumbnail while the pointer is over it.
     */
    private void applyColorAdjust(ImageView thumbnail) {
        ColorAdjust colorAdjust = new ColorAdjust();
        colorAdjust.setBrightness(-0.3);
        thumbnail.setEffect(colorAdjust);
    }

    private void setCursorOnImageStyle(ImageView thumbnail, FlowPane pictureFlowPane, Button delete) {
        applyColorAdjust(thumbnail);
        // The cursor is set on the whole row pane, so leaving a thumbnail must reset it there.
        pictureFlowPane.setCursor(Cursor.HAND);
    }

    private void setCursorOffImageStyle(ImageView thumbnail, FlowPane pictureFlowPane, Button delete) {
        pictureFlowPane.setCursor(Cursor.DEFAULT);
        thumbnail.setEffect(null);
    }

    private void openImageViewer(final BufferedImage awtImage) {
        // Deferred to the JavaFX thread, with the dialog parented to the window holding the latest
        // row.
        JavaFXUtil.runLaterInJfxThread(() -> new ImageViewerDialog(WindowContext.getWindowParentForNode(imagePane), awtImage, Optional.empty(), recentlyUsedElementsList));
    }

    private ImageScalingCompletedListener createImageScalingCompletedListener() {
        return new ImageScalingCompletedListener() {
            @Override
            public void imageScalingCompleted(final com.sellenia.sitesurvey.model.image.Image image, final BufferedImage scaledImage) {
                // Both the model change and the listener notice are deferred to the JavaFX thread,
                // and listeners are told even when no image came back.
                JavaFXUtil.runLaterInJfxThread(() -> {
                    if (image != null) {
                        noteController.addImage(image);
                    }
                    updateSupport.stateUpdated();
                });
            }
        };
    }

    protected PictureTakenListener createPictureTakenListener(WindowContext parentWindow) {
        // The picture argument passed to the listener is not used; the picture is scaled again
        // from its file under the given name.
        return (str, f, image) -> performScaleAction(str, f, parentWindow);
    }

    private void performScaleAction(String name, File imageFile, WindowContext windowParentForNode) {
        ScaleImageAction action = new ScaleImageAction(name, imageFile, windowParentForNode, PICTURE_WIDTH, PICTURE_HEIGHT, imageManager, createImageScalingCompletedListener());
        // The action is run at once with a null event instead of being triggered from a control.
        action.actionPerformed(null);
    }

    public void addUpdateListener(UpdateListener updateListener) {
        updateSupport.addUpdateListener(updateListener);
    }

    public void addNoteController(NoteFlowController noteController) {
        // The controller receives this handler's command history before it is stored.
        noteController.setCommandExecutor(commandExecutor);
        this.noteController = noteController;
    }

    public void doImportAction(WindowContext windowParent) {
        // The chooser is built and shown on the JavaFX thread; if building it throws IOException,
        // such as when the default project path cannot be resolved, the error is logged and no
        // chooser opens.
        JavaFXUtil.runLaterInJfxThread(() -> {
            try {

                final FileChooser fileChooser = FileChooserFactory.INSTANCE.createFileChooser(recentlyUsedElementsList, FilePathsUtil.getDefaultProjectSavingPath().toFile());
                fileChooser.titleProperty().set(Messages.getString("ImageChooserController.ImageFileChooserTitle"));
                java.util.List<String> imageFileSuffixes = ImageUtil.createBaseSuffixList();
                fileChooser.addChoosableFileFilter(new FileNameExtensionFilter(Messages.getString("NoteImageHandler.ImageFiles"), imageFileSuffixes.toArray(new String[imageFileSuffixes.size()])));
                fileChooser.showOpenDialog(
                        windowParent,
                        files -> {
                            if (files.isPresent()) {
                                // Only the first selected file is imported, under an empty name,
                                // and a cancelled dialog gives an empty Optional and does nothing.
                                performScaleAction("",files.get().get(0), windowParent);
                            }
                        });
            } catch (IOException e) {
                LOGGER.error("Failed to open default image directory", e);
            }
        });
    }
}
