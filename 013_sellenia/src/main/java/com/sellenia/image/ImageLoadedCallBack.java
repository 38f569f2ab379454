package com.sellenia.image;

import java.util.Optional;
import java.util.function.Consumer;

import javafx.scene.image.Image;

/**
 * Told when an image loaded in the background is ready, or could not be loaded.
 */
public interface ImageLoadedCallBack extends Consumer<Image> {

    /** A loaded image as the thumbnail service hands it on. */
    @Override
    default void accept(Image image) {
        onImageLoaded(Optional.ofNullable(image));
    }

    void onImageLoaded(Optional<Image> image);

    void onImageLoadFailed();
}
