/*
 * Common view of a loaded image: its pixel size, format suffix, raw bytes and byte count, painting
 * into a BufferedImage with or without an affine transform, and visitor dispatch by concrete kind.
 */
package com.sellenia.survey.image;

import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

public interface ImageResource {

    int getWidth();

    int getHeight();

    String getImageFormatSuffix();

    InputStream openInputStream() throws IOException;

    /**
     * @return size of the image data in bytes
     */
    long getSize();

    void accept(ImageResourceVisitor visitor);

    void paintTo(BufferedImage image);

    void paintTo(BufferedImage buffer, AffineTransformOp op);

}
