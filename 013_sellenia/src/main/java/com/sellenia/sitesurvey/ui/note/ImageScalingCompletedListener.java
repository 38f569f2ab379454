/*
 * Single-method callback that receives a model Image together with a java.awt BufferedImage.
 */
package com.sellenia.sitesurvey.ui.note;

import com.sellenia.sitesurvey.model.image.Image;

import java.awt.image.BufferedImage;

public interface ImageScalingCompletedListener {
    void imageScalingCompleted(Image image, BufferedImage mappedImage);
}
