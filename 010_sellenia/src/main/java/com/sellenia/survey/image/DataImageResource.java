/*
 * Holds an encoded bitmap as in-memory bytes, together with a width and height supplied by the
 * caller. The constructor sniffs the bytes once with ImageMetadata to record the format name. The
 * bytes are otherwise decoded anew through ImageIO whenever a BufferedImage is asked for. Painting
 * decodes the bytes and draws them onto a target buffer, and visitor dispatch picks the bitmap
 * overload.
 */
package com.sellenia.survey.image;

import com.sellenia.commons.data.ByteData;
import com.sellenia.commons.graphics.GraphicsUtil;

import java.awt.Graphics2D;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

public class DataImageResource extends BitmapImageResource {

    private final int width;
    private final int height;
    private final ByteData data;
    private final String formatName;

    public DataImageResource(int width, int height, ByteData data) {
        this.width = width;
        this.height = height;
        this.data = data;
        // Stays empty if reading the header fails with an IOException, and getImageFormatSuffix
        // then returns that empty name.
        String formatName = "";
        InputStream in = data.inputStream();
        try {
            ImageMetadata metadata = ImageMetadata.createFromStream(in);
            formatName = metadata.getFormatName();
        } catch (UnknownImageFormatException e) {
            // Bytes that ImageIO has no reader for are refused outright, and construction fails
            // with an unchecked wrapper.
            throw new RuntimeException(e);
        } catch (IOException e) {
            // OK, we ignore it
        } finally {
            try {
                // The stream is closed on every path, and a failure to close it aborts
                // construction.
                in.close();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        this.formatName = formatName;
    }

    public ByteData getData() {
        return data;
    }

    @Override
    public InputStream openInputStream() {
        return getData().inputStream();
    }

    @Override
    public long getSize() {
        return getData().size();
    }

    @Override
    public int getWidth() {
        return this.width;
    }

    @Override
    public int getHeight() {
        return this.height;
    }

    @Override
    public String getImageFormatSuffix() {
        return this.formatName;
    }

    /**
     * Every instance returns the same hash, so hash-based collections tell instances apart only
     * through equals.
     */
    @Override
    public int hashCode() {
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Classes must match exactly, so a subclass instance never equals a plain
        // DataImageResource.
        if (!obj.getClass().equals(getClass())) {
            return false;
        }
        DataImageResource that = (DataImageResource) obj;
        // formatName is left out of the comparison because it is derived from the same bytes.
        return this.width == that.width && this.height == that.height && this.data.equals(that.data);
    }

    @Override
    public String toString() {
        return "DataImageResource<width=" + this.width + ",height=" + this.height + " ," + getData().size() + " bytes>";
    }

    @Override
    public void accept(ImageResourceVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public BufferedImage getBufferedImage() throws IOException {
        // Decodes the whole byte array on each call; nothing is cached.
        return ImageIO.read(getData().inputStream());
    }

    @Override
    public void paintTo(BufferedImage buffer) {
        paintTo(buffer, GraphicsUtil.NO_AFFINE_OP);
    }

    @Override
    public void paintTo(BufferedImage buffer, AffineTransformOp op) {
        Graphics2D g2 = buffer.createGraphics();
        try {
            // Draws the freshly decoded image at the origin through op. A decoding IOException
            // becomes unchecked, and the graphics context is released either way.
            g2.drawImage(getBufferedImage(), op, 0, 0);
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            g2.dispose();
        }
    }

}
