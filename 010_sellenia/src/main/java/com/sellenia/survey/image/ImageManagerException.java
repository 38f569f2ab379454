package com.sellenia.survey.image;

/**
 * The image manager could not store or read an image.
 */
public class ImageManagerException extends Exception {

    private static final long serialVersionUID = 1L;

    public ImageManagerException(String message, Throwable cause) {
        super(message, cause);
    }
}
