/*
 * An exception that carries the width and height of two image resources whose sizes differ; only
 * the first size has a getter.
 */
package com.sellenia.accesspoint;

import com.sellenia.commons.geometry.Dimension;
import com.sellenia.survey.image.ImageResource;

public class ImageSizeMismatchException extends Exception{
    private final Dimension<Integer> imageSize;
    private final Dimension<Integer> otherImageSize;
    
    public ImageSizeMismatchException(ImageResource imageResource, ImageResource otherImageResource){
        // The sizes are read once at construction and stored as new Dimension values.
        this.imageSize = new Dimension(imageResource.getWidth(), imageResource.getHeight());
        this.otherImageSize = new Dimension(otherImageResource.getWidth(), otherImageResource.getHeight());
    }

    public Dimension<Integer> getImageSize() {
        return imageSize;
    }
}
