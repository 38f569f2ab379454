/*
 * Wraps an Image as a knowledge-base value, comparing and printing it through the Image itself.
 */
package com.sellenia.knowledgebase.value;

import com.sellenia.knowledgebase.Value;

public class ImageValue extends AbstractValue {
    private Image image = null;

    public ImageValue() {
    }

    public ImageValue(Image image) {
        this.image = image;
    }

    /**
     * The copy holds the same Image reference, not a new Image.
     */
    public Value createCopy() {
        return new ImageValue(image);
    }

    public Image getImage() {
        return image;
    }

    public String toString() {
        return "IMG " + image.getImageDataID();
    }

    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        // Any non-ImageValue argument makes the cast throw, which is caught and reported as not
        // equal.
        try {
            ImageValue v = (ImageValue) o;
            return image.equals(v.getImage());
        } catch (ClassCastException e) {
            return false;
        }
    }

}
