/*
 * Yields the uppercase image-type label for an image resource. A bitmap uses its own format
 * suffix, so "jpg" becomes "JPG", and an SVG is always "PNG", which matches the format it is
 * rasterised to when written.
 */
package com.sellenia.sitesurvey.project.export.wcs;

import com.sellenia.survey.image.BaseImageResourceVisitor;
import com.sellenia.survey.image.BitmapImageResource;
import com.sellenia.survey.image.ImageResource;
import com.sellenia.survey.image.SvgImageResource;

public class ImageTypeVisitor extends BaseImageResourceVisitor {

    private String type;

    public void visit(BitmapImageResource resource) {
        type = resource.getImageFormatSuffix().toUpperCase();
    }

    public void visit(SvgImageResource resource) {
        type = "PNG";
    }

    public static String getImageType(ImageResource imageResource) {
        final ImageTypeVisitor visitor = new ImageTypeVisitor();
        imageResource.accept(visitor);
        return visitor.type;
    }
}
