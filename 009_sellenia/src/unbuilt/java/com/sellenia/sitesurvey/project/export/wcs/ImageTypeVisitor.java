/*
 * Finds the image type label for a resource by visiting it. A bitmap gives its format suffix in
 * upper case, an SVG gives PNG because it is exported rendered as PNG, and a null resource gives
 * null.
 */
package com.sellenia.sitesurvey.project.export.wcs;

import com.sellenia.survey.image.BaseImageResourceVisitor;
import com.sellenia.survey.image.BitmapImageResource;
import com.sellenia.survey.image.ImageResource;
import com.sellenia.survey.image.NullImageResource;
import com.sellenia.survey.image.SvgImageResource;

public class ImageTypeVisitor extends BaseImageResourceVisitor {

    private String type;
    
    public void visit(BitmapImageResource bitmapImageResource) {
        type = bitmapImageResource.getImageFormatSuffix().toUpperCase();
    }

    public void visit(SvgImageResource svgImageResource) {
        type = "PNG";
    }

    public void visit(NullImageResource nullImageResource) {
        type = null;
    }
    
    public static String getImageType( ImageResource imageResource ) {
        // A fresh visitor per call keeps one resource's type from leaking into the next lookup.
        ImageTypeVisitor v = new ImageTypeVisitor();
        imageResource.accept(v);
        return v.type;
    }
}
