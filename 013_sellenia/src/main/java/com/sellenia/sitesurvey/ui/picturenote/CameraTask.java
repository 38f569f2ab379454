/*
 * Background task that gets a capture for one device from VideoCaptureManager's cache and polls it
 * for frames about every 50 ms until stop() is called. Each frame is converted into the
 * WebCamera's AWT buffer while holding the WebCamera's lock, which WebCamera.getImage also takes.
 * The frame is then converted into the JavaFX image that CameraCapture displays. When the loop
 * ends or anything is thrown, the AWT image is flushed and the capture is stopped.
 */
package com.sellenia.sitesurvey.ui.picturenote;

import java.awt.image.BufferedImage;

import javafx.concurrent.Task;
import javafx.embed.swing.SwingFXUtils;

import org.openimaj.image.ImageUtilities;
import org.openimaj.image.MBFImage;
import org.openimaj.video.capture.Device;
import org.openimaj.video.capture.VideoCapture;
import org.openimaj.video.capture.VideoCaptureException;

class CameraTask extends Task<Void> {

    final WebCamera webCamera;
    /**
     * Volatile because stop() runs on another thread than call(), and the loop reads the flag
     * again on every pass.
     */
    private volatile boolean stopTask = false;
    private final Device cameraIdentifier;

    public CameraTask(WebCamera webCamera, Device cameraIdentifier) {
        this.webCamera = webCamera;
        this.cameraIdentifier = cameraIdentifier;
    }

    @Override
    protected Void call() {
        VideoCapture capture = null;

        try {
            capture = VideoCaptureManager.getCaptureByIdentifier(webCamera.width,
                                                                 webCamera.height,
                                                                 cameraIdentifier);
            // The capture object can come from the shared cache, where an earlier task may already
            // have used and stopped it.
            capture.reset();

            while (!stopTask) {
                MBFImage imj = capture.getNextFrame();

                if (imj != null) {
                    synchronized (webCamera) {
                        // Passing the current buffer lets the library draw into it; the old buffer
                        // is flushed and replaced only when a different buffer comes back.
                        BufferedImage im
                            = ImageUtilities.createBufferedImageForDisplay(imj,
                                                                           webCamera.awtImage);
                        if (im != webCamera.awtImage) {
                            if (webCamera.awtImage != null) {
                                webCamera.awtImage.flush();
                            }
                            webCamera.awtImage = im;
                        }
                    }

                    // Passing the previous WritableImage lets SwingFXUtils reuse it when the size
                    // fits, so the ImageView usually keeps the same image object.
                    webCamera.image = SwingFXUtils.toFXImage(webCamera.awtImage,
                                                             webCamera.image);
                }

                try {
                    Thread.sleep(50L);
                }
                catch (Exception e) {
                    WebCamera.LOGGER.warn("camera task sleep fail", e);
                }
            }
        }
        catch (VideoCaptureException e) {
            WebCamera.LOGGER.warn("camera capture task fail", e);
        }
        catch (Throwable t) {
            WebCamera.LOGGER.warn("camera capture task fail", t);
        }
        finally {
            // The capture object stays in VideoCaptureManager's cache after it is stopped here.
            if (webCamera.awtImage != null) {
                webCamera.awtImage.flush();
            }
            if (capture != null) {
                capture.stopCapture();
            }
        }

        return null;
    }

    void stop() {
        stopTask = true;
    }

}
