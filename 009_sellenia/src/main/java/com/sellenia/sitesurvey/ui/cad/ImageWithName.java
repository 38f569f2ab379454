/*
 * Immutable pairing of a JavaFX image with its display name; ImageViewerController shows each pair
 * as one layout thumbnail.
 */
package com.sellenia.sitesurvey.ui.cad;

import javafx.scene.image.Image;

public class ImageWithName {

    private final String name;
    private final Image image;

    public String getName() {
        return name;
    }

    public Image getImage() {
        return image;
    }

    public ImageWithName(Image image, String name) {
        this.name = name;
        this.image = image;

    }
}
