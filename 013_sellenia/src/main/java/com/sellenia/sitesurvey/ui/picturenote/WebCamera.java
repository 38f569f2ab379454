/*
 * Holds the state shared by a CameraTask on its own thread and a CameraCapture timer on the JavaFX
 * thread. That state is the latest frame as an AWT image and as a JavaFX image, plus the target
 * ImageView and the requested size. openCamera starts both, and closeCamera only requests both to
 * stop. getImage copies the current frame while holding the same lock that the task takes when it
 * replaces the AWT buffer.
 */
package com.sellenia.sitesurvey.ui.picturenote;

import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javafx.scene.image.ImageView;
import javafx.scene.image.WritableImage;

import org.apache.log4j.Logger;
import org.openimaj.video.capture.Device;

public class WebCamera {

    static final Logger LOGGER = Logger.getLogger("com.sellenia.sitesurvey.ui.picturenote");

    private final static int SLEEP_TIME = 50;

    /**
     * Written by the camera thread and read by the JavaFX thread, hence volatile.
     */
    volatile WritableImage image;
    volatile BufferedImage awtImage;
    final ImageView imageView;
    /**
     * Defaults that openCamera replaces before the task reads them.
     */
    int width = 640;
    int height = 480;

    private CameraTask cameraTask;
    private CameraCapture cameraCapture;

    public WebCamera(ImageView imageView) {
        this.imageView = imageView;
    }

    public void openCamera(int inWidth, int inHeight, Device device) {
        this.width = inWidth;
        this.height = inHeight;
        // A new task and timer are created on each call.
        cameraTask = new CameraTask(this, device);
        cameraCapture = new CameraCapture(this);

        Thread cameraThread = new Thread(cameraTask);
        cameraThread.setName("camera task");
        cameraThread.start();
        // start capturing
        cameraCapture.start();
    }

    /**
     * Requires an earlier openCamera, which sets both fields.
     */
    public void closeCamera() {
        cameraCapture.stop();
        cameraTask.stop();
    }

    public BufferedImage getImage() {
        synchronized (this) {
            // No frame has been captured yet
            if (awtImage == null) {
                return null;
            }
            // Returns a copy, so the caller's image is not overwritten when the camera thread
            // draws the next frame into awtImage.
            BufferedImage imageGrabbed = new BufferedImage(awtImage.getWidth(),
                                                           awtImage.getHeight(),
                                                           awtImage.getType());
            Graphics graphics = imageGrabbed.getGraphics();
            graphics.drawImage(awtImage, 0, 0, null);
            graphics.dispose();
            return imageGrabbed;
        }
    }
}
