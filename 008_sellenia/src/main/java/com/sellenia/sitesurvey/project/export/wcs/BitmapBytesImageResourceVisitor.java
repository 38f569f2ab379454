/*
 * Writes the pixels of an image resource into whatever zip entry is currently open. Bitmaps are
 * copied byte for byte, while SVGs are rasterised to PNG on a white background. Visit methods
 * cannot throw IOException, so failures are parked in a field and rethrown by writeTo. Opening and
 * closing the entry is left to the caller.
 */
package com.sellenia.sitesurvey.project.export.wcs;

import com.sellenia.commons.image.ImageUtil;
import com.sellenia.commons.io.IOUtils;
import com.sellenia.survey.image.BaseImageResourceVisitor;
import com.sellenia.survey.image.BitmapImageResource;
import com.sellenia.survey.image.ImageResource;
import com.sellenia.survey.image.SvgImageResource;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class BitmapBytesImageResourceVisitor extends BaseImageResourceVisitor {

    private final ZipOutputStream zout;
    /**
     * Null after a successful visit; otherwise it holds the IOException raised while writing.
     */
    public IOException exceptionWhileVisiting;

    public BitmapBytesImageResourceVisitor(ZipOutputStream zout) {
        this.zout = zout;
    }

    public void visit(BitmapImageResource resource) {
        try {
            IOUtils.copy(resource.openInputStream(), zout);
        } catch (IOException e) {
            exceptionWhileVisiting = e;
        }
    }

    public void visit(SvgImageResource resource) {
        // The RGB image has no alpha channel, so transparent SVG areas come out white in the PNG.
        BufferedImage buffer = ImageUtil.createRgbImageWithWhiteBackground(resource.getWidth(), resource.getHeight());
        resource.paintTo(buffer);
        try {
            ImageIO.write(buffer, "png", zout);
        } catch (IOException e) {
            exceptionWhileVisiting = e;
        }
    }

    public static void writeTo(ZipOutputStream zout, ImageResource imageResource) throws IOException {
        final BitmapBytesImageResourceVisitor visitor = new BitmapBytesImageResourceVisitor(zout);
        imageResource.accept(visitor);
        if (visitor.exceptionWhileVisiting != null)
            throw visitor.exceptionWhileVisiting;
    }

}
