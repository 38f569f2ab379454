/*
 * Label that shows a thumbnail of an image resource, or a file name when there is no image. The
 * resource and its crop and rotation settings are held in fields. reset either clears the graphic
 * or asks the thumbnail service to build a thumbnail asynchronously, and the service's callback
 * puts the result in the label. Every change to the label is queued through runLaterInJfxThread.
 */
package com.sellenia.sitesurvey.ui.image;

import com.sellenia.image.ImageLoadedCallBack;
import com.sellenia.image.ThumbnailService;
import com.sellenia.image.ThumbnailSize;
import com.sellenia.survey.image.ImageResource;
import com.sellenia.survey.image.NullImageResource;
import com.sellenia.ui.javafx.JavaFXUtil;

import java.util.Optional;

import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

public class ThumbNailLabel extends Label{

    private final ThumbnailService thumbnailService;
    private ImageResource resource;
    private final ThumbnailSize thumbnailSize;
    private double cropMinX;
    private double cropMinY;
    private double viewportWidth;
    private double viewportHeight;
    private double angle;

    public ThumbNailLabel(
            ThumbnailService thumbnailService,
            ImageResource resource,
            ThumbnailSize thumbnailSize,
            double cropMinX, double cropMinY, double viewportWidth, double viewportHeight, double angle
    ) {
        this.thumbnailService = thumbnailService;
        this.resource = resource;
        this.thumbnailSize = thumbnailSize;
        this.cropMinX = cropMinX;
        this.cropMinY = cropMinY;
        this.viewportWidth = viewportWidth;
        this.viewportHeight = viewportHeight;
        this.angle = angle;

        reset();
    }

    public void reset() {
        // For the null resource there is nothing to load, so only the old graphic is removed; the
        // text is left for resetImageResourceAndName to set.
        if (NullImageResource.getInstance().equals(resource)) {
            JavaFXUtil.runLaterInJfxThread(() -> {
                setGraphic(null);
            });
        }
        else {
            JavaFXUtil.runLaterInJfxThread(() -> {
                setText(null);
            });
            loadThumbnailImage();
        }
    }

    private void loadThumbnailImage() {
        // The crop origin, viewport size and angle are sent as they are now; a later reset sends
        // new values in a fresh request.
        thumbnailService.produceThumbnail(
                resource,
                thumbnailSize,
                new ImageLoadedCallBack() {
                    @Override
                    public void onImageLoaded(Optional<Image> image) {
                       // An empty result and a failed load both leave the previous graphic in
                       // place.
                       image.ifPresent(ThumbNailLabel.this::setThumbnailImage);
                    }

                    @Override
                    public void onImageLoadFailed() {
                        // NOOP
                    }
                },
                cropMinX, cropMinY, viewportWidth, viewportHeight, angle
        );
    }

    protected void setThumbnailImage(Image thumbnail) {
        JavaFXUtil.runLaterInJfxThread(() -> {
            setGraphic(new ImageView(thumbnail));
        });
    }

    public void resetImageResourceAndName(ImageResource resource, String newFileName, double cropMinX, double cropMinY, double viewportWidth, double viewportHeight, double angle) {
        // The fields are replaced before reset because reset reads them to choose its branch and
        // to build the thumbnail request.
        this.resource = resource;
        this.cropMinX = cropMinX;
        this.cropMinY = cropMinY;
        this.viewportWidth = viewportWidth;
        this.viewportHeight = viewportHeight;
        this.angle = angle;
        reset();
        // The name stands in for the thumbnail only when there is no image to show.
        if (NullImageResource.getInstance().equals(resource)) {
            JavaFXUtil.runLaterInJfxThread(() -> {
                setText(newFileName);
            });
        }
    }
}
