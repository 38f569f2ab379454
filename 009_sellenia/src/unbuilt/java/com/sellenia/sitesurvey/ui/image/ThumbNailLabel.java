/*
 * Shows an image thumbnail in a label, or a text name when there is no image. The thumbnail is
 * requested from the thumbnail service using the crop, viewport and rotation values, and it is
 * delivered through a callback. Every change to the label's graphic or text is scheduled through
 * JavaFXUtil.runLaterInJfxThread. reset has to run after the fields change, and both the
 * constructor and resetImageResourceAndName do this.
 */
package com.sellenia.sitesurvey.ui.image;

import com.sellenia.image.ThumbnailService;
import com.sellenia.image.ThumbnailSize;
import com.sellenia.survey.image.ImageResource;
import com.sellenia.survey.image.NullImageResource;
import com.sellenia.ui.javafx.JavaFXUtil;

import java.util.function.Consumer;

import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

public class ThumbNailLabel extends Label {
    private final ThumbnailService thumbnailService;
    /**
     * resetImageResourceAndName replaces this field along with the crop, viewport and angle
     * fields. The service and the thumbnail size stay fixed for the label's life.
     */
    private ImageResource resource;
    private final ThumbnailSize thumbnailSize;
    private double cropMinX;
    private double cropMinY;
    private double viewportWidth;
    private double viewportHeight;
    private double angle;

    public ThumbNailLabel(ThumbnailService thumbnailService,
                          ImageResource resource,
                          ThumbnailSize thumbnailSize,
                          double cropMinX,
                          double cropMinY,
                          double viewportWidth,
                          double viewportHeight,
                          double angle) {
        this.thumbnailService = thumbnailService;
        this.resource = resource;
        this.thumbnailSize = thumbnailSize;
        this.cropMinX = cropMinX;
        this.cropMinY = cropMinY;
        this.viewportWidth = viewportWidth;
        this.viewportHeight = viewportHeight;
        this.angle = angle;
        this.reset();
    }

    public void reset() {
        // NullImageResource marks the no-image case. In that case the graphic is cleared and no
        // thumbnail is requested; otherwise the text is cleared and a thumbnail is requested.
        if (NullImageResource.getInstance().equals(resource)) {
            JavaFXUtil.runLaterInJfxThread(() -> setGraphic(null));
        }
        else {
            JavaFXUtil.runLaterInJfxThread(() -> setText(null));
            loadThumbnailImage();
        }
    }

    private void loadThumbnailImage() {
        // Passes the current field values, so each reset asks for a thumbnail with the most
        // recently set crop, viewport and angle.
        thumbnailService.produceThumbnail(
            this.resource,
            this.thumbnailSize,
            new Consumer<Image>(){
                @Override
                public void accept(Image image) {
                    ThumbNailLabel.this.setThumbnailImage(image);
                }
            },
            this.cropMinX,
            this.cropMinY,
            this.viewportWidth,
            this.viewportHeight,
            this.angle
        );
    }

    /**
     * The service delivers the image through its callback, so the graphic is set through
     * runLaterInJfxThread.
     */
    protected void setThumbnailImage(Image image) {
        JavaFXUtil.runLaterInJfxThread(() -> setGraphic(new ImageView(image)));
    }

    /**
     * Replaces the image and its view settings, then reloads. imageResourceName is used only as
     * the label text in the no-image case.
     */
    public void resetImageResourceAndName(
            ImageResource resource,
            String imageResourceName,
            double cropMinX,
            double cropMinY,
            double viewportWidth,
            double viewportHeight,
            double angle) {
        this.resource = resource;
        this.cropMinX = cropMinX;
        this.cropMinY = cropMinY;
        this.viewportWidth = viewportWidth;
        this.viewportHeight = viewportHeight;
        this.angle = angle;
        reset();
        // The name stands in for the thumbnail only when there is no image to show.
        if (NullImageResource.getInstance().equals(resource)) {
            JavaFXUtil.runLaterInJfxThread(() -> setText(imageResourceName));
        }
    }
}
