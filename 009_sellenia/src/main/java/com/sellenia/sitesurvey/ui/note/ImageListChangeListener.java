/*
 * Callback interface whose one method receives an image count and the index of a removed image.
 */
package com.sellenia.sitesurvey.ui.note;

public interface ImageListChangeListener {
    void listUpdated(int numberOfImages, int removedImageIndex);
}
