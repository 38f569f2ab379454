package com.sellenia.survey.image;

/**
 * An image could not be loaded: the message says why, or the cause (e.g. an image that is too big).
 */
public class ImageLoaderException extends Exception {

    private static final long serialVersionUID = 1L;

    public ImageLoaderException(String message) {
        super(message);
    }

    public ImageLoaderException(Throwable cause) {
        super(cause);
    }
}
