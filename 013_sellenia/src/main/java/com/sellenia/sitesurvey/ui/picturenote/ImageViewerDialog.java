/*
 * Displays a BufferedImage in its own window with zooming, panning and PNG export. The constructor
 * creates the window and queues the JavaFX scene building on the FX thread. It then sizes the
 * window to the image and calls zoomToFit, which is queued after the scene building so it runs
 * once the scene exists. Keyboard shortcuts, the wheel filter and the overlay buttons all call
 * zoom with a factor from calculateZoom. The view has two states: fit width and height bound to
 * the scroll pane (fill mode), or set explicitly to zoomProperty times the image size. zoom
 * switches between them, and the scrollbar helpers keep the point under the mouse or the view
 * centre in place.
 */
package com.sellenia.sitesurvey.ui.picturenote;

import com.sellenia.commons.image.ImageUtil;
import com.sellenia.commons.io.FilePathsUtil;
import com.sellenia.commons.recent.FileEntry;
import com.sellenia.commons.recent.RecentlyUsedElementsList;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.brand.IconManager;
import com.sellenia.sitesurvey.ui.file.FileChooser;
import com.sellenia.sitesurvey.ui.note.DialogHelper;
import com.sellenia.sitesurvey.ui.project.NoteImageExportService;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.swing.filechooser.FileChooserFactory;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;

import javafx.application.Platform;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.value.ChangeListener;
import javafx.embed.swing.SwingFXUtils;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ScrollPane;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyCodeCombination;
import javafx.scene.input.KeyCombination;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.ScrollEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;

import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.log4j.Logger;

public class ImageViewerDialog {

    private static final Logger LOGGER = Logger.getLogger(ImageViewerDialog.class);

    /**
     * Ctrl with the main-keyboard plus or the keypad add both zoom in, and the two minus keys zoom
     * out in the same way; all of them zoom around the view centre.
     */
    static final KeyCombination ZOOM_IN_COMBINATION1 =
            new KeyCodeCombination(KeyCode.PLUS, KeyCombination.CONTROL_DOWN);
    static final KeyCombination ZOOM_IN_COMBINATION2 =
            new KeyCodeCombination(KeyCode.ADD, KeyCombination.CONTROL_DOWN);
    static final KeyCombination ZOOM_OUT_COMBINATION1 =
            new KeyCodeCombination(KeyCode.MINUS, KeyCombination.CONTROL_DOWN);
    static final KeyCombination ZOOM_OUT_COMBINATION2 =
            new KeyCodeCombination(KeyCode.SUBTRACT, KeyCombination.CONTROL_DOWN);
    static final KeyCombination ESCAPE =
            new KeyCodeCombination(KeyCode.ESCAPE);

    private static final Image ZOOM_IN_IMAGE =
            IconManager.getIconAsJfxImage("zoom-plus-24.png");
    private static final Image ZOOM_OUT_IMAGE =
            IconManager.getIconAsJfxImage("zoom-minus-24.png");
    private static final Image ZOOM_TO_FIT_IMAGE =
            IconManager.getIconAsJfxImage("zoom-fit-24.png");
    private static final Image ZOOM_ACTUAL_SIZE_IMAGE =
            IconManager.getIconAsJfxImage("zoom-original-24.png");
    private static final Image DOWNLOAD_ICON =
            IconManager.getIconAsJfxImage("notes-download-image.png");

    private static final String IMAGE_FILES = Messages.getString("ImageViewerDialog.ImageFiles");

    private static final String TRANSPARENCY_STYLE = "-fx-background-color: transparent;";

    /**
     * Upper limit for a requested zoom factor: stepping by 1.1 from 1.0 allows 24 zoom-in steps
     * (1.1^24 ≈ 9.85), and the 25th (≈ 10.83) is rejected.
     */
    private static final double MAX_ZOOM_IN = 10;

    /**
     * Delta used for keyboard and button zooms; a delta at or below its negative also blocks
     * zooming out while the view is in fill mode.
     */
    private static final double DELTA_Y = 40;

    /**
     * Factor applied per zoom step: multiplied when zooming in, divided when zooming out, so 1.0
     * becomes 1.1 or about 0.909.
     */
    private static final double ZOOM_MULTIPLIER = 1.1;

    private final BufferedImage image;

    final WindowContext dialog;
    private final ImageView imageView = new ImageView();

    private final ScrollPane scrollPane = new ScrollPane();
    /**
     * Current zoom factor used while the view has an explicit size; in fill mode the displayed
     * scale is read from the view bounds instead.
     */
    final DoubleProperty zoomProperty = new SimpleDoubleProperty(1);
    /**
     * Last mouse position in scroll pane coordinates, used as the anchor for wheel zooms.
     */
    final DoubleProperty mouseXPosition = new SimpleDoubleProperty();
    final DoubleProperty mouseYPosition = new SimpleDoubleProperty();

    private final double imageWidth;
    private final double imageHeight;

    private StackPane stackPane;
    /**
     * Extra width and height added to the image size when sizing the window, and subtracted from
     * the window size when testing whether an image fits.
     */
    private double dialogWidthInsets;
    private double dialogHeightInsets;
    private RecentlyUsedElementsList<FileEntry> recentlyUsedElementsList;

    public ImageViewerDialog(WindowContext parentDialog, BufferedImage image, Optional<Runnable> guideImageDialogClosed, RecentlyUsedElementsList<FileEntry> recentlyUsedElementsList) {
        this.image = image;
        this.recentlyUsedElementsList = recentlyUsedElementsList;
        imageWidth = image.getWidth();
        imageHeight = image.getHeight();
        this.dialog = parentDialog.createWindow(Optional.of(Messages.getString("ImageViewer.Title")), true, true);
        addWindowCloseListener(guideImageDialogClosed);
        dialog.setTitle(Messages.getString("ImageViewer.Title"));
        dialog.setLocationRelativeToParent();

        createJavaFxComponents(image);
        dialog.pack();

        resizeDialog(imageWidth + dialogWidthInsets, imageHeight + dialogHeightInsets);
        zoomToFit();
        dialog.show(Optional.empty());
    }

    /**
     * The flag makes the callback run at most once, on the first change of visibility to false;
     * with an empty Optional nothing runs.
     */
    private void addWindowCloseListener(Optional<Runnable> guideImageDialogClosed) {
        AtomicBoolean closed = new AtomicBoolean(false);
        dialog.visible().addListener((ChangeListener<Boolean>)(observable, oldValue, newValue) -> {
            if (!newValue && !closed.get() && guideImageDialogClosed.isPresent()) {
                closed.set(true);
                guideImageDialogClosed.get().run();
            }
        });
    }

    private void createJavaFxComponents(BufferedImage image) {
        // Runs on the FX thread; because zoomToFit also uses Platform.runLater and is queued
        // later, its binding is made after this scene exists.
        Platform.runLater(() -> {

            addMouseMoveListener();
            addMouseWheelListener();

            imageView.setImage(SwingFXUtils.toFXImage(image, null));
            imageView.preserveRatioProperty().set(true);

            scrollPane.setContent(imageView);
            // Scrollbars are hidden, so panning by dragging is the only way to move a zoomed
            // image.
            scrollPane.setPannable(true);

            scrollPane.setHbarPolicy(ScrollPane.ScrollBarPolicy.NEVER);
            scrollPane.setVbarPolicy(ScrollPane.ScrollBarPolicy.NEVER);
            scrollPane.setFitToWidth(true);
            scrollPane.setFitToHeight(true);

            HBox box = createButtonBox(image);

            stackPane = new StackPane();
            stackPane.getChildren().addAll(scrollPane, box);
            StackPane.setAlignment(scrollPane, Pos.CENTER);
            StackPane.setAlignment(box, Pos.BOTTOM_CENTER);
            StackPane.setMargin(box, new Insets(10));

            // The preferred size equals the image size so that the window's initial layout shows
            // the image at native size.
            stackPane.setPrefWidth(imageWidth);
            stackPane.setPrefHeight(imageHeight);

            dialog.setRootNode(stackPane, true);

            // The key handler is attached to the scene, not the scroll pane, so shortcuts work
            // whichever node has focus.
            addShortcutKeyListener(dialog.getScene());
        });
    }

    private void addShortcutKeyListener(Scene scene) {
        scene.setOnKeyPressed(new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent event) {
                if (ZOOM_IN_COMBINATION1.match(event) || ZOOM_IN_COMBINATION2.match(event)) {
                    zoom(calculateZoom(DELTA_Y), DELTA_Y, false);
                } else if (ZOOM_OUT_COMBINATION1.match(event) || ZOOM_OUT_COMBINATION2.match(event)) {
                    zoom(calculateZoom(-DELTA_Y), -DELTA_Y, false);
                } else if (ESCAPE.match(event)) {
                    Platform.runLater(() -> dialog.dispose());
                }
            }
        });
    }

    private void addMouseWheelListener() {
        // An event filter sees the scroll event before the scroll pane's own handlers; events with
        // zero vertical delta, such as horizontal-only scrolling, are ignored.
        scrollPane.addEventFilter(ScrollEvent.ANY, new EventHandler<ScrollEvent>() {
            @Override
            public void handle(ScrollEvent event) {
                if (event.getDeltaY() > 0 || event.getDeltaY() < 0) zoom(calculateZoom(event), event.getDeltaY(), true);
            }
        });
    }

    private void addMouseMoveListener() {
        scrollPane.setOnMouseMoved(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent mouseEvent) {
                mouseXPosition.set(mouseEvent.getX());
                mouseYPosition.set(mouseEvent.getY());
            }
        });
    }

    /**
     * Caps the height first and then the width to the usable screen size; position is not touched
     * here, so repositionDialog must run afterwards using the capped size.
     */
    void checkThatDialogIsNotBiggerThanScreen() {
        if (dialog.getHeight() > DialogHelper.getScreenDimensionsWithoutInsets().getHeight()) {
            resizeDialog(dialog.getWidth(), DialogHelper.getScreenDimensionsWithoutInsets().getHeight());
        }
        if (dialog.getWidth() > DialogHelper.getScreenDimensionsWithoutInsets().getWidth()) {
            resizeDialog(DialogHelper.getScreenDimensionsWithoutInsets().getWidth(), dialog.getHeight());
        }
    }

    void repositionDialog() {
        checkDialogHorizontally();
        checkDialogVertically();
    }

    /**
     * The left-edge check runs first, so if the window is wider than the screen the right-edge
     * check wins. Example: screen x 0 width 1920, window x 1500 width 600 gives a right edge of
     * 2100, so x becomes 1320.
     */
    private void checkDialogHorizontally() {
        Rectangle screenBounds = DialogHelper.getScreenBounds();

        if (dialog.getX() < screenBounds.getX()) {
            relocateDialog(screenBounds.getX(), dialog.getY());
        }
        if ((dialog.getX() + dialog.getWidth()) > (screenBounds.getX() + screenBounds.getWidth())) {
            relocateDialog(screenBounds.getX() + screenBounds.getWidth() - dialog.getWidth(), dialog.getY());
        }
    }

    private void checkDialogVertically() {
        Rectangle screenBounds = DialogHelper.getScreenBounds();

        if (dialog.getY() < screenBounds.getY()) {
            relocateDialog(dialog.getX(), screenBounds.getY());
        }
        if ((dialog.getY() + dialog.getHeight() > (screenBounds.getY() + screenBounds.getHeight()))) {
            relocateDialog(dialog.getX(), screenBounds.getY() + screenBounds.getHeight() - dialog.getHeight());
        }
    }

    private HBox createButtonBox(BufferedImage image) {
        Button zoomInButton = new Button();
        zoomInButton.setOnAction(event -> zoom(calculateZoom(DELTA_Y), DELTA_Y, false));
        zoomInButton.setGraphic(new ImageView(ZOOM_IN_IMAGE));
        zoomInButton.setStyle(TRANSPARENCY_STYLE);

        Button zoomOutButton = new Button();
        zoomOutButton.setOnAction(event -> zoom(calculateZoom(-DELTA_Y), -DELTA_Y, false));
        zoomOutButton.setGraphic(new ImageView(ZOOM_OUT_IMAGE));
        zoomOutButton.setStyle(TRANSPARENCY_STYLE);

        Button actualSizeButton = new Button();
        actualSizeButton.setOnAction(event -> actualSize());
        actualSizeButton.setGraphic(new ImageView(ZOOM_ACTUAL_SIZE_IMAGE));
        actualSizeButton.setStyle(TRANSPARENCY_STYLE);

        Button zoomToFitButton = new Button();
        zoomToFitButton.setOnAction(event -> zoomToFit());
        zoomToFitButton.setGraphic(new ImageView(ZOOM_TO_FIT_IMAGE));
        zoomToFitButton.setStyle(TRANSPARENCY_STYLE);

        Button exportButton = new Button();
        exportButton.setOnAction(event -> exportImage(WindowContext.getWindowParentForNode(exportButton)));
        exportButton.setGraphic(new ImageView(DOWNLOAD_ICON));
        exportButton.setStyle(TRANSPARENCY_STYLE);

        // The five buttons sit in a semi-transparent bar overlaid at the bottom of the stack pane;
        // the capped max size keeps the StackPane from stretching the bar across the viewer.
        HBox downloadButtonBox = new HBox(10, zoomInButton, zoomOutButton, actualSizeButton, zoomToFitButton, exportButton);
        downloadButtonBox.setStyle("-fx-background-color: black; -fx-opacity: 0.6;");
        downloadButtonBox.setAlignment(Pos.BOTTOM_CENTER);
        downloadButtonBox.setPadding(new Insets(10));
        downloadButtonBox.setPrefSize(20, 20);
        downloadButtonBox.setMaxSize(20, 20);
        return downloadButtonBox;
    }

    private void exportImage(WindowContext window) {
        // The file chooser starts in the default project saving path and records choices in the
        // recently used list. Only the image suffix filter is offered. The first selected file is
        // always written as PNG, whatever suffix it has. Failures to open the chooser or to write
        // the file are only logged.
        JavaFXUtil.runLaterInJfxThread(() -> {
            try {
                FileChooser fileChooser = FileChooserFactory.INSTANCE.createFileChooser(recentlyUsedElementsList, FilePathsUtil.getDefaultProjectSavingPath().toFile());

                fileChooser.titleProperty().set(Messages.getString("FileExportImageView.SelectExportDirectoryDialogTitle"));

                List<String> baseSuffixList = ImageUtil.createBaseSuffixList();

                fileChooser.addChoosableFileFilter(new FileNameExtensionFilter(IMAGE_FILES, baseSuffixList.toArray(new String[baseSuffixList.size()])));
                fileChooser.setAcceptAllFileFilterUsed(false);

                fileChooser.showSaveDialog(window, ((Optional<List<File>> result) -> {
                    if (result.isPresent() && !result.get().isEmpty()) {
                        NoteImageExportService NoteImageExportService = new NoteImageExportService(image);
                        try{
                            NoteImageExportService.export(result.get().get(0), "png");
                        } catch (IOException e) {
                            LOGGER.error("Error in saving note's image");
                        }
                    }
                }));
            } catch (IOException e) {
                LOGGER.error("Unable to initiate saving dialog " + e);
            }
        });
    }

    /**
     * Shows the image at native pixels. The binding is removed first so the explicit fit size
     * takes effect. The scroll positions are computed with previous and target sizes both equal to
     * the image size, which keeps the current anchor fraction. The window is then resized to the
     * image, clamped to the screen and moved on screen, and fill mode is restored if the image
     * fits.
     */
    private void actualSize() {
        removeImageViewBinding();

        zoomProperty.set(1);
        double targetWidth = calculateTargetWidth(1);
        double targetHeight = calculateTargetHeight(1);

        imageView.setFitWidth(calculateTargetWidth(1));
        imageView.setFitHeight(calculateTargetHeight(1));

        double previousScaledWidth = zoomProperty.get() * imageView.getImage().getWidth();
        double previousScaledHeight = zoomProperty.get() * imageView.getImage().getHeight();

        double horizontalScrollbarPosition = calculateScrollbarHorizontalPosition(previousScaledWidth, targetWidth, previousScaledHeight, targetHeight, false);
        // A delta of 1 has no effect here because the vertical downward term is only added for
        // mouse-pointer zooms.
        double verticalScrollbarPosition = calculateScrollbarVerticalPosition(previousScaledWidth, targetWidth, previousScaledHeight, targetHeight, 1, false);

        scrollPane.setHvalue(horizontalScrollbarPosition);
        scrollPane.setVvalue(verticalScrollbarPosition);

        resizeDialog(imageWidth + dialogWidthInsets, imageHeight + dialogHeightInsets);
        checkThatDialogIsNotBiggerThanScreen();
        repositionDialog();

        if (imageViewBindingNeedsBinding(targetWidth, targetHeight)) {
            createImageViewBinding();
        }
    }

    private void resizeDialog(double width, double height) {
        dialog.setWidth(width);
        dialog.setHeight(height);
    }

    private void relocateDialog(double targetX, double targetY) {
        dialog.setX(targetX);
        dialog.setY(targetY);
    }

    void createImageViewBinding() {
        imageView.fitWidthProperty().bind(scrollPane.widthProperty());
        imageView.fitHeightProperty().bind(scrollPane.heightProperty());
    }

    private void removeImageViewBinding() {
        imageView.fitWidthProperty().unbind();
        imageView.fitHeightProperty().unbind();
    }

    /**
     * True when an image of the given size fits inside the window minus the insets, so filling the
     * scroll pane would not shrink it below that size.
     */
    private boolean imageViewBindingNeedsBinding(double targetWidth, double targetHeight) {
        if (targetWidth <= dialog.getWidth() - dialogWidthInsets && targetHeight <= dialog.getHeight() - dialogHeightInsets) {
            return true;
        } else return false;
    }

    /**
     * Set the zoom level and target sizes for imageView.
     *
     * @param zoomLevel Used to calculate the size the image view has to be
     * @param delta Zoom direction; positive zooms in, negative zooms out
     * @param zoomToMousePointerPosition Whether to zoom towards the mouse pointer instead of the view center
     */
    public void zoom(double zoomLevel, double delta, boolean zoomToMousePointerPosition) {
        // Only the upper bound is checked; there is no lower limit on zooming out.
        if (!canStillZoom(zoomLevel)) return;

        /* If the scrollpane is bigger than the image view the image must not be scolled to the bottom right *
         * that could result in a white panel on the top and left side of the image                           *
         * In this case: Do not zoom out                                                                      */
        if (imageView.fitWidthProperty().isBound() && imageView.fitHeightProperty().isBound() && delta <= -DELTA_Y) return;

        double previousZoom = zoomProperty.get();
        // In fill mode zoomProperty does not reflect the displayed scale, so the step is taken
        // from the actual view size instead.
        zoomLevel = calculateCorrectZoomInLevelIfBound(zoomLevel, delta);

        // Image view size without zoom adaption
        double previousScaledWidth = zoomProperty.get() * imageView.getImage().getWidth();
        double previousScaledHeight = zoomProperty.get() * imageView.getImage().getHeight();

        double targetWidth = calculateTargetWidth(zoomLevel);
        double targetHeight = calculateTargetHeight(zoomLevel);

        double horizontalScrollbarPosition = calculateScrollbarHorizontalPosition(previousScaledWidth, targetWidth, previousScaledHeight, targetHeight, zoomToMousePointerPosition);
        double verticalScrollbarPosition = calculateScrollbarVerticalPosition(previousScaledWidth, targetWidth, previousScaledHeight, targetHeight, delta, zoomToMousePointerPosition);
        // When zooming out to a size that fits the window, the view goes back to fill mode instead
        // of becoming smaller than the pane; zoomProperty and the scroll values stay as they were.
        if (imageViewBindingNeedsBinding(targetWidth, targetHeight) && zoomLevel < previousZoom) {
            // Bind image view size to scrollpane size when image size does not exceed scrollpane size, but dont allow zooming beyond the size of the app
            createImageViewBinding();
        } else {
            zoomProperty.set(zoomLevel);
            removeImageViewBinding();
            imageView.setFitWidth(targetWidth);
            imageView.setFitHeight(targetHeight);
            scrollPane.setHvalue(horizontalScrollbarPosition);
            scrollPane.setVvalue(verticalScrollbarPosition);
        }
    }

    private double calculateCorrectZoomInLevelIfBound(double zoomLevel, double delta) {
        if (imageView.fitWidthProperty().isBound() && imageView.fitHeightProperty().isBound()) {
            // With preserveRatio the smaller of the two axis scales is the displayed one. Example:
            // a 2000×1000 image shown at 1000×500 gives 0.5 on both axes, and one step in gives
            // 0.55.
            double currentZoomX = imageView.getBoundsInLocal().getWidth() / imageWidth;
            double currentZoomY = imageView.getBoundsInLocal().getHeight() / imageHeight;
            double correctCurrentZoom = Math.min(calculateZoom(currentZoomX, delta), calculateZoom(currentZoomY, delta));
            zoomLevel = correctCurrentZoom;
        }
        return zoomLevel;
    }

    private double calculateZoom(double currentZoom, double scrollDelta) {
        double newZoom;
        if (scrollDelta > 0) newZoom = currentZoom * ZOOM_MULTIPLIER;
        else if (scrollDelta < 0) newZoom = currentZoom / ZOOM_MULTIPLIER;
        else newZoom = currentZoom;
        return newZoom;
    }

    double calculateZoom(ScrollEvent event) {
        return calculateZoom(zoomProperty.get(), event.getDeltaY());
    }

    public double calculateZoom(double delta) {
        return calculateZoom(zoomProperty.get(), delta);
    }

    private boolean canStillZoom(double zoomLevel) {
        // Prevent zooming further than the MAX_ZOOM_IN factor
        if (zoomLevel > MAX_ZOOM_IN) return false;
        else return true;
    }

    private double calculateTargetWidth(double zoomLevel) {
        return zoomLevel * imageWidth;
    }

    private double calculateTargetHeight(double zoomLevel) {
        return zoomLevel * imageHeight;
    }

    /**
     * First finds the fraction of the image height under the anchor (the mouse Y, or half the pane
     * height): anchor plus scrolled-off pixels, divided by the old scaled height. It then returns
     * the vvalue that puts that fraction back under the anchor at the new height. A result of 0/0,
     * when the new image is no taller than the pane, becomes positive infinity.
     */
    private double calculateScrollbarVerticalPosition(double previousScaledWidth, double targetWidth, double previousScaledHeight, double targetHeight, double delta, boolean zoomToMousePointerPosition) {
        // Calculate current scroll position
        double currentScrollPosition = scrollPane.getVvalue();

        // Calculate the maximum scroll value based on the scaled image size
        double previousMaxScroll = Math.max(0, previousScaledHeight - scrollPane.getHeight());

        double defaultLocationForScrollbarPosition;
        if (zoomToMousePointerPosition) defaultLocationForScrollbarPosition = (mouseYPosition.get() + previousMaxScroll * currentScrollPosition) / previousScaledHeight;
        else defaultLocationForScrollbarPosition = ((scrollPane.getHeight() / 2) + previousMaxScroll * currentScrollPosition) / previousScaledHeight;

        // Calculate the new position of the scrollbar considering the zoom
        double newMaxScroll = Math.max(0, targetHeight - scrollPane.getHeight());

        double downwardTendencyWhenZoomingOut;
        // For mouse zooms this adds an offset that follows the sign of delta. Example: new max
        // scroll 600, old height 1000 and delta 40 give +24 pixels, and delta −40 gives −24.
        if (zoomToMousePointerPosition) downwardTendencyWhenZoomingOut = (newMaxScroll / previousScaledHeight) * delta;
        else downwardTendencyWhenZoomingOut = 0;

        double targetVvalue;
        if (zoomToMousePointerPosition) targetVvalue = ((defaultLocationForScrollbarPosition * targetHeight - mouseYPosition.get() + downwardTendencyWhenZoomingOut) / newMaxScroll);
        else targetVvalue = ((defaultLocationForScrollbarPosition * targetHeight - (scrollPane.getHeight() / 2) + downwardTendencyWhenZoomingOut) / newMaxScroll);

        if (Double.isNaN(targetVvalue)) {
            targetVvalue = Double.POSITIVE_INFINITY;
        }

        return targetVvalue;
    }

    /**
     * Same anchor-keeping calculation as the vertical version, without the delta term. Example:
     * pane width 500, old width 1000, hvalue 0.5 give 250 scrolled pixels and a centre fraction of
     * (250+250)/1000 = 0.5. A target width of 1100 gives a max scroll of 600, so hvalue =
     * (550−250)/600 = 0.5.
     */
    private double calculateScrollbarHorizontalPosition(double previousScaledWidth, double targetWidth, double previousScaledHeight, double targetHeight, boolean zoomToMousePointerPosition) {
        // Calculate current scroll position
        double currentScrollPosition = scrollPane.getHvalue();

        // Calculate the maximum scroll value based on the scaled image size
        double previousMaxScroll = Math.max(0, previousScaledWidth - scrollPane.getWidth());

        double defaultLocationForScrollbarPosition;
        if (zoomToMousePointerPosition) defaultLocationForScrollbarPosition = (mouseXPosition.get() + previousMaxScroll * currentScrollPosition) / previousScaledWidth;
        else defaultLocationForScrollbarPosition = ((scrollPane.getWidth() / 2) + previousMaxScroll * currentScrollPosition) / previousScaledWidth;

        // Calculate the new position of the scrollbar considering the zoom
        double newMaxScroll = Math.max(0, targetWidth - scrollPane.getWidth());
        double targetVvalue;

        if (zoomToMousePointerPosition) targetVvalue = ((defaultLocationForScrollbarPosition * targetWidth - mouseXPosition.get()) / newMaxScroll);
        else targetVvalue = ((defaultLocationForScrollbarPosition * targetWidth - (scrollPane.getWidth() / 2)) / newMaxScroll);

        if (Double.isNaN(targetVvalue)) {
            targetVvalue = Double.POSITIVE_INFINITY;
        }

        return targetVvalue;
    }

    private void zoomToFit() {
        // Resets zoom to 1 and binds the view to the pane on the FX thread, then hands the window
        // size and position checks to the Swing event thread.
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                zoomProperty.set(1);
                createImageViewBinding();
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        checkThatDialogIsNotBiggerThanScreen();
                        repositionDialog();
                    }
                });
            }
        });
    };
}
