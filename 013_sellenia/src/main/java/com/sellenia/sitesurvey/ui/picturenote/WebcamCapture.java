/*
 * Builds a JavaFX window that lists capture devices, shows a live preview of the selected one, and
 * saves a still picture as a JPEG in the notes picture folder. The constructor only schedules the
 * window building on the JavaFX thread. Selecting a device opens a WebCamera on it. The
 * take-picture button saves the current frame and passes it to the PictureTakenListener, then
 * closes the camera and fires closeEvent, which disposes the window. When the window is hidden
 * while a camera field is set, the camera is closed and the optional close callback runs.
 */
package com.sellenia.sitesurvey.ui.picturenote;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.commons.io.FilePathsUtil;
import com.sellenia.locale.Messages;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXUtil;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Optional;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.FlowPane;

import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.imgscalr.Scalr;
import org.openimaj.video.capture.Device;

public class WebcamCapture {

    private static final Logger LOGGER = Logger.getLogger("com.sellenia.sitesurvey");

    /**
     * Saved pictures are limited to 1920x1080; larger frames are scaled down in savePicture.
     */
    public static final int PICTURE_WIDTH = 1920;

    public static final int PICTURE_HEIGTH = 1080;
    /**
     * Resolution requested from most devices when a camera is opened.
     */
    private static final int RESOLUTION_WIDTH = 4096;
    private static final int RESOLUTION_HEIGTH = 2160;

    private FlowPane bottomCameraControlPane;
    private FlowPane cameraSelectionPane;
    private BorderPane root;
    private BorderPane webcamPane;
    private ImageView imageView;
    Button takePictureButton;
    private ObservableList<WebcamInformation> options;
    private final PictureTakenListener listener;
    /**
     * Fired after a picture is taken; the listener added in the constructor disposes the window.
     */
    final UpdateSupport closeEvent = new UpdateSupport();
    WebCamera camera;
    private ComboBox<WebcamInformation> cameraOptions;

    public WebcamCapture(WindowContext parentContextArg,
                         PictureTakenListener listenerArg,
                         Optional<Runnable> closeCallback) {
        this.listener = listenerArg;
        // Everything below runs later, so the UI fields are still null when the constructor
        // returns.
        JavaFXUtil.runLaterInJfxThread(() -> {
            WindowContext windowContext = parentContextArg.
                createWindow(Optional.of(Messages.getString("WebcamCapture.TakePicture")),
                                       true, true);
            // closeEvent is fired from the Swing thread after a picture, so disposal is passed
            // back to the JavaFX thread.
            final UpdateListener disposeListener = () -> JavaFXUtil.runLaterInJfxThread(() -> {
                windowContext.dispose();
            });
            closeEvent.addUpdateListener(disposeListener);
            // newValue is a Boolean; false means the window was hidden.
            windowContext.visible().addListener((ChangeListener) (observable, oldValue, newValue) -> {
                if (!((Boolean)newValue).booleanValue()) {
                    // Removed so that a later closeEvent no longer tries to dispose this hidden
                    // window.
                    closeEvent.removeUpdateListener(disposeListener);
                    if (camera != null) {
                        camera.closeCamera();
                        if (closeCallback.isPresent()) {
                            closeCallback.get().run();
                        }
                        // Cleared so that a second hide event does not close the camera or run the
                        // callback again.
                        camera = null;
                    }
                }
            });

            windowContext.setWidth(1300);
            windowContext.setHeight(850);

            root = new BorderPane();
            root.setMinHeight(40.0);
            root.setMinWidth(40.0);
            createImagePane();
            root.setCenter(webcamPane);

            createCameraSelectionPane();
            root.setTop(cameraSelectionPane);

            createBottomPane();
            root.setBottom(bottomCameraControlPane);

            // Runs before the root is attached to the window, so the pane sizes read inside are
            // not laid out yet; the fit bindings take over once they are.
            setImageViewSize(windowContext);
            // Selecting index 0 fires the selection listener, which opens the first device; with
            // no devices nothing is selected and the bottom pane stays disabled.
            selectFirstCameraOption();

            windowContext.setRootNode(root, true);
            windowContext.registerDefaultActions(Optional.empty(), Optional.of((Runnable) () -> windowContext.dispose()));
            // Select again once the root node has been set.
            selectFirstCameraOption();
            windowContext.show(Optional.empty());
        });
    }

    private void selectFirstCameraOption() {
        // Guards against an empty device list or a null first entry.
        if (cameraOptions.getItems() != null && !cameraOptions.getItems().isEmpty() && cameraOptions.getItems().get(0) != null) {
            cameraOptions.getSelectionModel().select(0);
        }
    }

    private void createImagePane() {
        webcamPane = new BorderPane();
        imageView = new ImageView();
        webcamPane.setCenter(imageView);
    }

    private void createBottomPane() {
        bottomCameraControlPane = new FlowPane();
        bottomCameraControlPane.setOrientation(Orientation.HORIZONTAL);
        bottomCameraControlPane.setAlignment(Pos.CENTER);
        bottomCameraControlPane.setHgap(20.0);
        bottomCameraControlPane.setVgap(10.0);
        bottomCameraControlPane.setPrefHeight(40.0);
        // Starts disabled; initializeWebCam enables it once a camera is opened.
        bottomCameraControlPane.setDisable(true);
        createTakePictureButton();
    }

    protected void setImageViewSize(WindowContext parentContext) {
        double height = webcamPane.getHeight();
        double width = webcamPane.getWidth();

        // The pane's minimum would otherwise follow the image's fitted size, so it could not shrink.
        webcamPane.setMinSize(0, 0);
        // Binding the fit size to the pane, with the ratio preserved, scales the preview to fill
        // the pane without distortion.
        imageView.fitHeightProperty().bind(webcamPane.heightProperty());
        imageView.fitWidthProperty().bind(webcamPane.widthProperty());
        imageView.prefHeight(height);
        imageView.prefWidth(width);
        imageView.setPreserveRatio(true);
    }

    private void createCameraSelectionPane() {
        cameraSelectionPane = new FlowPane();
        cameraSelectionPane.setAlignment(Pos.CENTER);
        cameraSelectionPane.setHgap(5.0);
        cameraSelectionPane.setOrientation(Orientation.HORIZONTAL);
        cameraSelectionPane.setPrefHeight(40.0);
        Label label = new Label(Messages.getString("WebcamCapture.SelectWebcam"));
        cameraSelectionPane.getChildren().add(label);
        addWebcamerasToList();
        createCameraSelectionDropDown();
        cameraSelectionPane.getChildren().add(cameraOptions);
    }

    private List<Device> getVideoDevices() {
        return VideoCaptureManager.getCaptureDevices();
    }

    private void addWebcamerasToList() {
        // A new list is built on each call, replacing any earlier one.
        options = FXCollections.observableArrayList();
        List<Device> list = getVideoDevices();
        if (list == null) return;

        for (Device device: list) {
            WebcamInformation webcamInformation = new WebcamInformation(device);
            // Devices that WebcamInformation.equals treats as equal are added only once.
            if (!options.contains(webcamInformation)) {
                options.add(webcamInformation);
            }
        }
    }

    private void createCameraSelectionDropDown() {
        cameraOptions = new ComboBox<>();
        cameraOptions.setItems(options);
        cameraOptions.setPromptText(Messages.getString("WebcamCapture.SelectWebcam"));

        cameraOptions.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<WebcamInformation>()
        {
            public void changed(ObservableValue<? extends WebcamInformation> ov, WebcamInformation val,
                                WebcamInformation new_val)
            {
                // A cleared selection gives null and leaves the current camera running.
                if (new_val != null)
                {
                    initializeWebCam(new_val);
                }
            }
        });
    }

    protected void initializeWebCam(WebcamInformation newVal) {
        // The previous camera is asked to stop before a new one is opened on the same ImageView.
        if (camera != null) {
            disposeWebCamera();
        }
        if (newVal != null) {
            camera = new WebCamera(imageView);

            final Device captureCameraIdentifier = newVal.getDevice();
            if (newVal.getName().startsWith("FaceTime")) {
                // FaceTime cameras are opened at a fixed lower resolution
                camera.openCamera(1280, 720, captureCameraIdentifier);
            }
            else {
                // Other devices are asked for RESOLUTION_WIDTH by RESOLUTION_HEIGTH.
                camera.openCamera(RESOLUTION_WIDTH, RESOLUTION_HEIGTH, captureCameraIdentifier);
            }
            bottomCameraControlPane.setDisable(false);
        }
    }

    /**
     * Only stops the camera and keeps the reference, so the window-hidden listener still sees a
     * camera and runs the close callback.
     */
    protected void disposeWebCamera()
    {
        if (camera != null)
        {
            camera.closeCamera();
        }
    }

    private void createTakePictureButton() {
        takePictureButton = new Button();
        takePictureButton.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                // Disabled at once so that a second click cannot take another picture.
                takePictureButton.setDisable(true);
                // Runs on the JavaFX thread and returns after the file is written and the listener
                // is called, or after a failure is logged.
                takePicture();
                // Camera shutdown and the close event run on the Swing thread once the picture is
                // done.
                SwingUtilities.invokeLater(() -> {
                    if (camera != null) {
                        disposeWebCamera();
                    }
                    closeEvent.stateUpdated();
                });
            }
        });
        takePictureButton.setText(Messages.getString("WebcamCapture.TakePicture"));
        bottomCameraControlPane.getChildren().add(takePictureButton);
    }

    /**
     * Draws the source onto a new black RGB image, so fully transparent pixels come out black.
     */
    public BufferedImage dropAlphaChannel(BufferedImage src) {
        BufferedImage imgRGB = new BufferedImage(src.getWidth(), src.getHeight(),
                BufferedImage.TYPE_INT_RGB);
        Graphics g = imgRGB.getGraphics();
        g.drawImage(src, 0, 0, null);    //src contains image
        return imgRGB;
    }

    private void savePicture(String pathWithName, BufferedImage bi) {
        File file;
        try {
            // ImageIO's JPEG writer does not handle an alpha channel, so such images are first
            // flattened to RGB.
            if(bi.getColorModel().hasAlpha()) {
                bi = dropAlphaChannel(bi);
            }
            BufferedImage scaled = bi;
            // Scalr keeps the aspect ratio: a 3840x2160 frame becomes 1920x1080, while a 1280x720
            // frame is saved unscaled.
            if (bi.getWidth() > PICTURE_WIDTH || bi.getHeight() > PICTURE_HEIGTH)  {
                scaled = Scalr.resize(bi, PICTURE_WIDTH, PICTURE_HEIGTH);
            }
            file = new File(pathWithName);
            ImageIO.write(scaled, "JPG", file);
            // The listener receives the scaled image that was written, not the original frame.
            this.listener.pictureTaken(pathWithName, file, scaled);
        } catch (IOException ex) {
            LOGGER.warn("Saving picture failed, " + ex, ex);
        }
    }

    void takePicture() {
        // getImage returns a new copy on each call, so the frame saved below is the copy made
        // later and may be a newer frame.
        final boolean imageNull = camera.getImage() == null;
        if  (imageNull) {
            return;
        }
        // Names follow yyyy-MM-dd HH-mm-ss from the local clock; two pictures taken in the same
        // second get the same file name.
        String now = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss").format(Calendar.getInstance()
            .getTime());
        BufferedImage awtImage = camera.getImage();
        final String directory;
        try {
            // If the folder path cannot be obtained, nothing is saved and the listener is not
            // called.
            directory = FilePathsUtil.getPicturesForNotesLocationPath().toFile()
                .getAbsolutePath();
        } catch (IOException | UnsupportedOperationException | NullPointerException e) {
            LOGGER.warn("Failed to create directory for the image file");
            return;
        }
        final String fullFileName = directory + File.separator + now + ".JPG";
        savePicture(fullFileName, awtImage);
    }
}
