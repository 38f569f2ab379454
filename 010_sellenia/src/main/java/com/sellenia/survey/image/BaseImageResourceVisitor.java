/*
 * Implements the visitor with empty bodies, so subclasses override only the kinds of image
 * resource they need to handle.
 */
package com.sellenia.survey.image;

public class BaseImageResourceVisitor implements ImageResourceVisitor {

    @Override
    public void visit(SvgImageResource svgImageResource) {}

    @Override
    public void visit(ImageResource imageResource) {}

    @Override
    public void visit(BitmapImageResource bitmapImageResource) {}

}
