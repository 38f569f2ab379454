/*
 * Runs on each JavaFX pulse as an AnimationTimer, putting the latest frame that the camera task
 * stored in the shared WebCamera into its ImageView and then pausing 50 ms once a frame exists.
 */
package com.sellenia.sitesurvey.ui.picturenote;

import javafx.animation.AnimationTimer;

class CameraCapture extends AnimationTimer {

    final WebCamera webCamera;

    CameraCapture(WebCamera webCamera) {
        this.webCamera = webCamera;
    }

    @Override
    public void handle(long timestamp) {
        // The image stays null until the camera task has delivered a frame
        if (webCamera.image != null) {
            webCamera.imageView.setImage(webCamera.image);

            try {
                Thread.sleep(50L);
            }
            catch (Exception e) {
                WebCamera.LOGGER.warn("camera capture sleep fail", e);
            }
        }
    }

}
