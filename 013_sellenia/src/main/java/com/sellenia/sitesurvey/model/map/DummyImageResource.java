package com.sellenia.sitesurvey.model.map;

import com.sellenia.survey.image.ImageResource;
import com.sellenia.survey.image.ImageResourceVisitor;

import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Dummy {@link ImageResource} without real image data: it has no size and paints nothing.
 */
public class DummyImageResource implements ImageResource {

    /**
     * Always zero, even though the resource still supplies a non-empty data stream.
     */
    @Override
    public int getWidth() {
        return 0;
    }

    @Override
    public int getHeight() {
        return 0;
    }

    @Override
    public String getImageFormatSuffix() {
        return "";
    }

    @Override
    public InputStream openInputStream() throws IOException {
        // The 9 bytes here must match getSize(), which reports the length of "ImageData".
        final byte[] bytes = "ImageData".getBytes();
        return new ByteArrayInputStream(bytes);
    }

    @Override
    public long getSize() {
        // Equals the byte count of the stream from openInputStream(), so a reader sees consistent
        // size and content.
        return 9;
    }

    @Override
    public void accept(ImageResourceVisitor visitor) {
        // Nothing to do.
    }

    @Override
    public void paintTo(BufferedImage buffer) {
        // Nothing to do
    }

    @Override
    public void paintTo(BufferedImage buffer, AffineTransformOp op) {
        // Nothing to do
    }

}
