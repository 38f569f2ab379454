/*
 * Bitmap image resource that keeps no pixels, only a factory able to reopen the encoded data and
 * the metadata read from it. Width, height and format come from that metadata. Every decode, paint
 * or stream request asks the factory for a new stream, so the data is read again each time.
 */
package com.sellenia.survey.image;

import com.sellenia.commons.data.ByteData;
import com.sellenia.commons.graphics.GraphicsUtil;
import com.sellenia.commons.io.IOUtils;

import java.awt.Graphics2D;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

public class DefaultBitmapImageResource extends BitmapImageResource {

    private final InputStreamFactory inputStreamFactory;
    private final ImageMetadata metadata;

    /**
     * Reads the metadata eagerly from one stream, so unreadable or unrecognized data fails here
     * with an unchecked exception.
     */
    public DefaultBitmapImageResource(InputStreamFactory inputStreamFactory) {
        this.inputStreamFactory = inputStreamFactory;
        InputStream in = inputStreamFactory.create();
        try {
            this.metadata = ImageMetadata.createFromStream(in);
        } catch (IOException e) {
            throw new RuntimeException(e);
        } catch (UnknownImageFormatException e) {
            throw new RuntimeException(e);
        } finally {
            // The stream is closed on every path, including the failure paths.
            IOUtils.closeIgnoringException(in);
        }
    }

    /**
     * The given metadata is taken as is, without checking it against the stream.
     */
    public DefaultBitmapImageResource(ImageMetadata metadata, InputStreamFactory inputStreamFactory) {
        this.metadata = metadata;
        this.inputStreamFactory = inputStreamFactory;
    }

    public DefaultBitmapImageResource(ImageMetadata metadata, final ByteData byteData) {
        this.metadata = metadata;
        // Each create call opens a new stream over the same bytes, so the data can be read any
        // number of times.
        this.inputStreamFactory = new InputStreamFactory() {
            @Override
            public InputStream create() {
                return byteData.inputStream();
            }
        };
    }

    @Override
    public BufferedImage getBufferedImage() throws IOException {
        // Opens a new stream on each call and closes it after decoding, even when ImageIO throws.
        InputStream in = this.inputStreamFactory.create();
        try {
            return ImageIO.read(in);
        } finally {
            IOUtils.closeIgnoringException(in);
        }
    }

    @Override
    public void accept(ImageResourceVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public int getHeight() {
        return this.metadata.getHeight();
    }

    @Override
    public String getImageFormatSuffix() {
        return this.metadata.getFormatName();
    }

    @Override
    public int getWidth() {
        return this.metadata.getWidth();
    }

    @Override
    public InputStream openInputStream() throws IOException {
        // The caller owns the returned stream and must close it.
        return this.inputStreamFactory.create();
    }

    @Override
    public void paintTo(BufferedImage buffer) {
        paintTo(buffer, GraphicsUtil.NO_AFFINE_OP);
    }

    @Override
    public void paintTo(BufferedImage buffer, AffineTransformOp op) {
        Graphics2D g2 = buffer.createGraphics();
        try {
            // Decodes the data anew, then draws it at the origin through op; the graphics context
            // is released even on failure.
            g2.drawImage(getBufferedImage(), op, 0, 0);
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            g2.dispose();
        }
    }

}
