/*
 * A runnable that must receive an image resource before it runs.
 */
package com.sellenia.accesspoint;

import com.sellenia.survey.image.ImageResource;

public interface ImageTask extends Runnable {
    void setImageResource(ImageResource imageResource);
}
