/*
 * Holds the state shared between a frame-grabbing background thread and a JavaFX display timer:
 * the latest AWT frame, its JavaFX copy and the view that shows it. openCamera starts both;
 * closeCamera stops the timer and asks the task to end after its current loop iteration. getImage
 * copies the current frame under this object's lock, the same lock the task holds while replacing
 * the frame.
 */
package com.sellenia.sitesurvey.ui.mapnote;

import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javafx.scene.image.ImageView;
import javafx.scene.image.WritableImage;

import org.openimaj.video.capture.Device;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebCamera {
    
    static final Logger LOGGER = LoggerFactory.getLogger("com.sellenia.sitesurvey.ui.picturenote");
    
    /**
     * Milliseconds that the capture loop and the display timer each sleep per iteration.
     */
    static final int SLEEP_TIME = 50;

    public WebCamera(final ImageView imageView) {
        image = null;
        awtImage = null;
        this.imageView = imageView;
        cameraTask = null;
        cameraCapture = null;
    }

    // Latest frame
    volatile WritableImage image;
    volatile BufferedImage awtImage;
    final ImageView imageView;

    int width = 640; // displayable image dimensions
    int height = 480; // displayable image dimensions

    // Frame grabbing task and display timer
    private CameraTask cameraTask;
    private CameraCapture cameraCapture;

    public void openCamera(final int width, final int height, final Device device) {
        this.width = width;
        this.height = height;

        cameraTask = new CameraTask(this, device);
        cameraCapture = new CameraCapture(this);

        Thread thread = new Thread(cameraTask);
        thread.setName("camera task");
        thread.start();

        cameraCapture.start();
    }

    public void closeCamera() {
        cameraCapture.stop();
        cameraTask.stop();
    }

    public BufferedImage getImage() {
        synchronized (this) {
            // Needs a frame to have been captured, because awtImage is null before the first one
            // arrives.
            BufferedImage bufferedImage = new BufferedImage(awtImage.getWidth(), awtImage.getHeight(),
                    awtImage.getType());
            Graphics g = bufferedImage.getGraphics();
            g.drawImage(awtImage, 0, 0, null);
            g.dispose();
            return bufferedImage;
        }
    }
}
