/*
 * Wraps a bitmap image whose bytes come from a stream factory. It exposes the byte count, the
 * width, height and format taken from the metadata, and a decoded image for painting. Every
 * operation that needs bytes calls the factory again, so each create() must yield a fresh stream
 * over the same data from its start. Metadata and size are fixed at construction, while pixels are
 * decoded anew on every paint and never cached.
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

/**
 * Implements ImageResource for bitmap images.
 */
public class DefaultBitmapImageResource extends BitmapImageResource {
    private final InputStreamFactory inputStreamFactory;
    private final long size;
    private final ImageMetadata metadata;

    public DefaultBitmapImageResource(InputStreamFactory inputStreamFactory) {
        this.inputStreamFactory = inputStreamFactory;
        // The factory is read twice: first a full pass to count bytes, then a second stream for
        // metadata. The second stream is closed in the finally block whether parsing succeeds or
        // fails, and checked failures surface as RuntimeException.
        this.size = getImageDataSize(inputStreamFactory);
        InputStream in = inputStreamFactory.create();
        try {
            this.metadata = ImageMetadata.createFromStream(in);
        } catch (IOException e) {
            throw new RuntimeException(e);
        } catch (UnknownImageFormatException e) {
            throw new RuntimeException(e);
        } finally {
            IOUtils.closeIgnoringException(in);
        }
    }

    private long getImageDataSize(InputStreamFactory inputStreamFactory) {
        int totalRead = 0;
        // Counts bytes by draining the stream through a 10 KiB scratch buffer and discarding the
        // data; a 25 000-byte image is read as 10240 + 10240 + 4520.
        byte[] tmp = new byte[10 * 1024];
        try (InputStream is = inputStreamFactory.create()) {
            int read;
            while ((read = is.read(tmp)) > 0)
                totalRead += read;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return totalRead;
    }

    /**
     * Takes metadata already parsed and bytes already in memory, so nothing is read here; the size
     * comes from the ByteData, and each create() opens a new stream over it.
     */
    public DefaultBitmapImageResource(ImageMetadata metadata, ByteData byteData) {
        this.metadata = metadata;
        this.size = byteData.size();
        this.inputStreamFactory = new InputStreamFactory() {
            @Override
            public InputStream create() {
                return byteData.inputStream();
            }
        };
    }

    @Override
    public BufferedImage getBufferedImage() throws IOException {
        InputStream in = inputStreamFactory.create();
        try {
            // Decodes the whole image on each call.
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
        return metadata.getHeight();
    }

    @Override
    public String getImageFormatSuffix() {
        return metadata.getFormatName();
    }

    @Override
    public int getWidth() {
        return metadata.getWidth();
    }

    @Override
    public InputStream openInputStream() throws IOException {
        return inputStreamFactory.create();
    }

    @Override
    public long getSize() {
        return size;
    }

    @Override
    public void paintTo(BufferedImage buffer) {
        paintTo(buffer, GraphicsUtil.NO_AFFINE_OP);
    }

    /**
     * Paint this image directly to the given buffered image.
     * 
     * @param buffer buffer to paint into
     * @param op operator as the scale factor
     */
    @Override
    public void paintTo(BufferedImage buffer, AffineTransformOp op) {
        Graphics2D g2 = buffer.createGraphics();
        try {
            // Draws the freshly decoded image at the buffer origin through op; an IOException
            // becomes a RuntimeException, and the graphics context is disposed either way.
            g2.drawImage(getBufferedImage(), op, 0, 0);
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            g2.dispose();
        }
    }

}
