package com.sellenia.survey.image;

public interface ImageResourceVisitor {

    void visit(SvgImageResource svgImageResource);

    /** Image resources of other kinds; nothing to do unless the visitor says otherwise. */
    default void visit(ImageResource imageResource) {
    }

    void visit(BitmapImageResource bitmapImageResource);

    /** The resource of an image that has none. */
    default void visit(NullImageResource nullImageResource) {
        visit((ImageResource) nullImageResource);
    }

}
