/*
 * Signals that image data could not be recognized or parsed, as an ImageLoaderException carrying
 * either a message or a cause.
 */
package com.sellenia.survey.image;

public class UnknownImageFormatException extends ImageLoaderException {

    private static final long serialVersionUID = 1L;

    public UnknownImageFormatException(Throwable cause) {
        super(cause);
    }

    public UnknownImageFormatException(String message) {
        super(message);
    }

}
