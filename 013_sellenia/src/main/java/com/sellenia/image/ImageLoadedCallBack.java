package com.sellenia.image;

import java.util.Optional;

import javafx.scene.image.Image;

/**
 * Told when an image loaded in the background is ready, or could not be loaded.
 */
public interface ImageLoadedCallBack {

    void onImageLoaded(Optional<Image> image);

    void onImageLoadFailed();
}
