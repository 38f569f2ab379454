package com.sellenia.sitesurvey.ui.mapnote;

import java.awt.image.BufferedImage;

import javafx.concurrent.Task;
import javafx.embed.swing.SwingFXUtils;

import org.openimaj.image.ImageUtilities;
import org.openimaj.image.MBFImage;
import org.openimaj.video.capture.Device;
import org.openimaj.video.capture.VideoCapture;
import org.openimaj.video.capture.VideoCaptureException;

/**
 * Frame-grabbing loop, run directly by a plain Thread because a Task is a Runnable. It ends only
 * through stop() or an exception.
 */
class CameraTask extends Task<Void> {

    private volatile boolean stopTask = false;
    private final Device cameraIdentifier;
    final WebCamera camera;

    public CameraTask(final WebCamera camera, final Device cameraIdentifier) {
        this.camera = camera;
        // The device identifies the shared capture kept by the video capture manager.
        this.cameraIdentifier = cameraIdentifier;
    }

    @Override
    protected Void call() {

        VideoCapture vc = null;
        try {
            vc = VideoCaptureManager.getCaptureByIdentifier(camera.width, camera.height, cameraIdentifier);
            // The capture may come from the manager's cache, so it is reset before frames are
            // read.
            vc.reset();

            while (!stopTask) {

                MBFImage capture = vc.getNextFrame(); // fetching frame from hardware
                if (capture != null) {
                    synchronized (camera) {
                        // Leaving reasoning about how buffered image reference is updated
                        // to image conversion utility method that skips already converted pixels.
                        BufferedImage display = ImageUtilities.createBufferedImageForDisplay(capture, camera.awtImage);
                        // When the utility reuses the old buffer, it is kept. Only a newly
                        // allocated buffer replaces the old one, which is flushed.
                        if (display != camera.awtImage) {
                            if (camera.awtImage != null) {
                                camera.awtImage.flush(); // freeing up memory
                            }
                            camera.awtImage = display;
                        }
                    }
                    // Leaving JavaFX image conversion reasoning to JavaFX to enable it
                    // to decide if it is able to reuse old image, buffer Pixels optimally
                    // and optimally update displayed image.
                    camera.image = SwingFXUtils.toFXImage(camera.awtImage, camera.image); // converting to JavaFX image

                }

                try {
                    // A 50 ms pause between grabs allows at most about 20 grabs per second, below
                    // the 30 requested from the capture.
                    Thread.sleep(WebCamera.SLEEP_TIME);
                } catch (Exception e) {
                    WebCamera.LOGGER.warn("camera task sleep fail", e);
                }
            }

        } catch (VideoCaptureException vce) {
            WebCamera.LOGGER.warn("camera capture task fail", vce);
        } catch (Throwable ex) {
            WebCamera.LOGGER.warn("camera capture task fail", ex);
        } finally {
            if (camera.awtImage != null) {
                camera.awtImage.flush();
            }
            if (vc != null) {
                vc.stopCapture();
            }
        }
        return null;
    }

    /**
     * The volatile flag is seen at the next loop check, after the current frame and its sleep.
     */
    void stop() {
        stopTask = true;
    }

}
