/*
 * On each JavaFX animation pulse, shows the latest frame that the background camera task stored in
 * the shared WebCamera, and does nothing until a first frame exists.
 */
package com.sellenia.sitesurvey.ui.mapnote;

import javafx.animation.AnimationTimer;

class CameraCapture extends AnimationTimer {

    final WebCamera camera;

    CameraCapture(final WebCamera camera) {
        this.camera = camera;
    }

    @Override
    public void handle(long now) {
        if (camera.image != null) {
            camera.imageView.setImage(camera.image);
            try {
                Thread.sleep(WebCamera.SLEEP_TIME);
            } catch (Exception e) {
                WebCamera.LOGGER.warn("camera capture sleep fail", e);
            }
        }
    }
}
