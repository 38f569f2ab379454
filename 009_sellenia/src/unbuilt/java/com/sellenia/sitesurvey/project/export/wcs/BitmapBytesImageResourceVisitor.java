/*
 * Writes an image resource's bytes into the current zip entry by visiting the resource. Bitmap
 * resources are streamed unchanged. SVG resources are painted onto an RGB image of their width and
 * height with a white background and encoded as PNG. The visit methods cannot throw IOException,
 * so a failure is stored in a field and writeTo rethrows it after accept returns.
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

    /**
     * Holds the IOException caught during the visit; null after a visit that succeeded.
     */
    public IOException exceptionWhileVisiting; 
    private final ZipOutputStream zout;
    
    public BitmapBytesImageResourceVisitor(ZipOutputStream zout) {
        this.zout = zout;
    }

    public void visit(BitmapImageResource bitmapImageResource) {
        try {
            IOUtils.copy(bitmapImageResource.openInputStream(), zout);
        } catch (IOException e) {
            exceptionWhileVisiting = e;
        }
    }

    public void visit(SvgImageResource svgImageResource) {
        BufferedImage image = ImageUtil.createRgbImageWithWhiteBackground(svgImageResource.getWidth(), svgImageResource.getHeight());
        svgImageResource.paintTo(image);
        try {
            ImageIO.write(image, "png", zout);
        } catch (IOException e) {
            exceptionWhileVisiting = e;
        }
    }
    
    public static void writeTo(ZipOutputStream zout, ImageResource resource) throws IOException {
        // A new visitor per call keeps a stored exception from carrying over to the next resource.
        BitmapBytesImageResourceVisitor v = new BitmapBytesImageResourceVisitor(zout);
        resource.accept(v);
        if (v.exceptionWhileVisiting != null) {
            throw v.exceptionWhileVisiting;
        }
    }
}
